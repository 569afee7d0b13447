package com.zalbezo.gp.listener;

import java.util.ArrayList;

/** Product details from Play, one JSON text per product. */
public interface OnQueryPricesListener {

    void querySuccess(ArrayList<String> details);

    void queryFaile();
}
