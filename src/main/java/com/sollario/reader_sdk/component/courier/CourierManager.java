package com.sollario.reader_sdk.component.courier;

import android.content.Intent;

import java.io.Serializable;

/**
 * Carries a content object (an edition) from one reader activity to the next through the intent;
 * the guid of its page collection is not carried.
 */
public class CourierManager {

    public static final String EXTRA_OBJECT = "arg_courier_object";

    public void passObjectViaIntent(Intent intent, Serializable object, String pageGuid) {
        intent.putExtra(EXTRA_OBJECT, object);
    }

    public Serializable getObjectFromIntent(Intent intent) {
        return intent != null ? intent.getSerializableExtra(EXTRA_OBJECT) : null;
    }
}
