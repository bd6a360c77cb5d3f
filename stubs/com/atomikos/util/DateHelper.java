// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }
}
