/*
 * Inflates the connect screen and starts an endless turn of its scan image as soon as the view
 * exists; stopTranslateAnimation clears it.
 */
package cn.com.sydator.smartfitness;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The connect screen: its scan image turns while the app looks for the band.
 */
public class ConnectFragment extends Fragment {

    private ImageView img_scan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        img_scan = (ImageView) view.findViewById(R.id.img_scan);
        setRotateAnimation();
        return view;
    }

    /**
     * Turns once every 1500 ms about the image's own centre, at an even speed from the linear
     * interpolator. img_scan is set only in onCreateView, so both methods need the view created
     * first.
     */
    public void setRotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1500);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        img_scan.startAnimation(rotate);
    }

    public void stopTranslateAnimation() {
        img_scan.clearAnimation();
    }
}
