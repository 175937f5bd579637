package selmevia.alarm;

import java.text.SimpleDateFormat;

/**
 * Fields default to empty strings and id -1 rather than null.
 */
public class AlarmRecord {

    public AlarmRecord(){

    }

    SimpleDateFormat s =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    String title = "";
    String tag = "";
    String description = "";

    int 	id = -1;

    int repeatType	= 0;

    int     status  =0;

    String  sound   = "";
}
