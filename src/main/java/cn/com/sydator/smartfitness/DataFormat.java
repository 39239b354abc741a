package cn.com.sydator.smartfitness;

import android.util.Log;

/**Convert Integer to Byte
 * Input: Integer type
 * Output: Byte type
 * Format:
 * <On/Off> <Mode> <Level>
 * MSB | LSB
 * 1 bit | 3 bits | 4 bits
 */
public class DataFormat {
    /**
     * Status, mode and level fill bits 7, 6-4 and 3-0. For example, 1, 2, 5 gives 0xA5 (-91).
     * Out-of-range input gives 0.
     */
    static public byte getFFF4FixedModeData(int status, int mode, int level){
        if(status>=0 && status<=1 && mode>=1 && mode<=7 && level>=1 && level <=10){
            return bit2byte(Integer.toBinaryString((status<<7)|(mode<<4)|level));
        }else{
            Log.i("TAG","Input Data Out Of Bounds");
            return 0;
        }
    }

    /**
     * The += narrows to byte, so 165 wraps to -91.
     */
    static public byte bit2byte(String bString){
        byte result = 0 ;
        for(int i=bString.length()-1,j=0;i>=0;i--,j++){
            result += (Byte.parseByte(bString.charAt( i )+"") * Math.pow(2,j)) ;
        }
        return result ;
    }
}
