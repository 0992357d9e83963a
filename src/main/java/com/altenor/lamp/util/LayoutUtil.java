/*
 * Supplies pager dot indicator views and a page-change listener that forwards the selected page to
 * a DotChangeInterface. The listener is an inner class, so it is created through the lazily built
 * singleton returned by getInsatance.
 */
package com.altenor.lamp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.altenor.lamp.R;

public class LayoutUtil {
    private LayoutUtil() {
    }

    private static LayoutUtil instance;

    public static LayoutUtil getInsatance() {
        if (instance == null) {
            synchronized (LayoutUtil.class) {
                if (instance == null) {
                    instance = new LayoutUtil();
                }
            }
        }
        return instance;
    }

    public static ImageView getJztDot(Context context,boolean changed){
        if (changed){
            // Inflating with a null root gives the view no parent layout params, and the layout's
            // root must be an ImageView or the cast fails.
            return (ImageView) LayoutInflater.from(context).inflate(R.layout.jzt_dot_1,null);
        }
        return (ImageView) LayoutInflater.from(context).inflate(R.layout.jzt_dot_2,null);
    }

    public ViewPageDotChangeListener getOnPageChangeListener(DotChangeInterface view,int leng,int delaytime){
        return new ViewPageDotChangeListener(view,leng,delaytime);
    }

    public class ViewPageDotChangeListener implements ViewPager.OnPageChangeListener{
        private DotChangeInterface view;
        private int count;
        private int delaytime;

        public ViewPageDotChangeListener(DotChangeInterface view,int count,int delaytime){
            this.count = count;
            this.view = view;
            this.delaytime = delaytime;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Passes the page count fixed at construction, so a pager whose page count changes
            // needs a new listener.
            view.changeView(position,count);
        }
    }

}
