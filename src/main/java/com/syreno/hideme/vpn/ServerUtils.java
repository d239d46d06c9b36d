package com.syreno.hideme.vpn;

import com.mdu.fastvpn.unlimited.R;

public class ServerUtils {

    public static int getServerFlagByCode(String countryCode) {
        switch (countryCode.toUpperCase()) {
            case "DE":
                return R.drawable.flag_de;
            case "NL":
                return R.drawable.flag_nl;
            case "FR":
                return R.drawable.flag_fr;
            case "US":
                return R.drawable.flag_us;
            case "GB":
                return R.drawable.flag_gb;
            default:
                return R.drawable.flag_default;
        }
    }
}
