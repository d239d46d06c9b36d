package com.syreno.hideme.vip;

public class VipUtils {

    // the plans on sale; the subscriptions end in "_sub"
    public static final String[] SKU_ITEMS = {"1_month", "1_month_sub", "6_months_sub"};
}
