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
     * Only the two-argument constructor sets pojo. onCreateView reads pojo, so it needs that
     * constructor.
     */
    public IndexImageFragment() {  }

    public IndexImageFragment(ImagePojo pojo,Activity activity) {
        this.pojo =pojo;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
