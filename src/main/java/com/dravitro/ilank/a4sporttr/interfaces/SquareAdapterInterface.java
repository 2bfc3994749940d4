/*
 * Row tap callback extended with a notice that an image finished loading.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

public interface SquareAdapterInterface extends RecyclerViewInterface{
    void imageDidLoad();
}
