package com.altenor.lamp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.altenor.lamp.R;
import com.altenor.lamp.model.ImagePojo;

@SuppressLint("ValidFragment")
public class IndexImageFragment extends Fragment {
    private ImagePojo pojo;
    private Activity activity;

    /**
     * Used by the fragment manager when it makes the page again (e.g. after rotation); onCreate then
     * rebuilds pojo from the image the two-argument constructor put in the arguments.
     */
    public IndexImageFragment() {  }

    public IndexImageFragment(ImagePojo pojo,Activity activity) {
        this.pojo =pojo;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putInt("resId", pojo.getResId());
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pojo == null) {
            pojo = new ImagePojo();
            pojo.setResId(getArguments().getInt("resId"));
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View imv = inflater.inflate(R.layout.index_lunbo_img,container,false);
        // The root view of index_lunbo_img must be an ImageView, or this cast throws
        // ClassCastException.
        ImageView imageView = (ImageView)imv;
        imageView.setImageResource(pojo.getResId());
        return imv;
    }


}
