package com.sollario.reader_sdk.component.object.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of the reader's navigation bar, in order.
 */
public class PSConfigFloatingMenu {

    private final List<PSConfigItemState> mItems = new ArrayList<>();

    public PSConfigFloatingMenu addItem(PSConfigItemState item) {
        mItems.add(item);
        return this;
    }

    public List<PSConfigItemState> getItems() {
        return mItems;
    }
}
