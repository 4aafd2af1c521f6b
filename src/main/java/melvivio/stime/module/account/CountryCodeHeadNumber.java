package melvivio.stime.module.account;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;
import java.util.Set;

/**
 * Country calling codes ("head numbers") by ISO country code, from libphonenumber.
 */
public class CountryCodeHeadNumber {

    /** Each entry is {ISO country code, calling code without '+'}. */
    public static String[][] getCodeList() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Set<String> regions = util.getSupportedRegions();
        String[][] list = new String[regions.size()][];
        int i = 0;
        for (String region : regions) {
            list[i++] = new String[]{region, String.valueOf(util.getCountryCodeForRegion(region))};
        }
        return list;
    }

    /** The calling code of the country (any case), "0" for an unknown one. */
    public static String getCountryCode(String iso) {
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.ROOT)));
    }

    /** The country's name in the current language. */
    public static String getDisplayCountryName(String iso) {
        return new Locale("", iso.toUpperCase(Locale.ROOT)).getDisplayCountry();
    }
}
