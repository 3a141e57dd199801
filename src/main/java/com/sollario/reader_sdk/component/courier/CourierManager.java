package com.sollario.reader_sdk.component.courier;

import android.content.Intent;

import java.io.Serializable;

/**
 * Carries a content object (an edition) and the guid of its page collection from one reader
 * activity to the next through the intent.
 */
public class CourierManager {

    public static final String EXTRA_OBJECT = "arg_courier_object";
    public static final String EXTRA_PAGE_GUID = "arg_courier_page_guid";

    public void passObjectViaIntent(Intent intent, Serializable object, String pageGuid) {
        intent.putExtra(EXTRA_OBJECT, object);
        intent.putExtra(EXTRA_PAGE_GUID, pageGuid);
    }

    public Serializable getObjectFromIntent(Intent intent) {
        return intent != null ? intent.getSerializableExtra(EXTRA_OBJECT) : null;
    }

    public String getPageGuidFromIntent(Intent intent) {
        return intent != null ? intent.getStringExtra(EXTRA_PAGE_GUID) : null;
    }
}
