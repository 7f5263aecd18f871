// Stand-in for ChipCloud 2.x: chip selection callbacks.
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
