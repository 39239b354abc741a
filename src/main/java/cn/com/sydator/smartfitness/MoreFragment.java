/*
 * Inflates the more screen and keeps its name and MAC labels in public fields; it sets no text
 * itself.
 */
package cn.com.sydator.smartfitness;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the connected band's name and MAC, filled by BleHelper.setNameMac.
 */
public class MoreFragment extends Fragment {

    /**
     * Null until onCreateView runs, so writes from outside need the view created first.
     */
    public TextView tv_local_name, tv_mac;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        tv_local_name = (TextView) view.findViewById(R.id.tv_local_name);
        tv_mac = (TextView) view.findViewById(R.id.tv_mac);
        return view;
    }
}
