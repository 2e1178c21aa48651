package com.obvanix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Contract of a pay plugin. PDManager loads each one by name and calls init with a Bundle holding
 * the Serializable "pdpaypluginconfig"; doPay receives the Bundle holding "pdpayItem".
 */
public interface PDPayPluginInterface {

    void init(Context context, Boolean isDebug, Bundle bundle);

    void doPay(Context context, Bundle bundle);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
}
