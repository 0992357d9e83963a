/*
 * Callback that LayoutUtil's pager listener calls, through changeView, with the selected position
 * and the page count.
 */
package com.altenor.lamp.util;

public interface DotChangeInterface {

    void addDotView(int num,int position);

    void changeView(int pos,int count);
}
