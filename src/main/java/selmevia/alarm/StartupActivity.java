/*
 * Startup screen that themes itself, may open a billing connection, and then shows at most one
 * prompt based on days since first install. When AppPrefs.askRate is set, a rate dialog appears
 * from day 3. Otherwise, an upgrade dialog may appear from day 10 for installs after a fixed
 * cutoff, unless ad removal is bought or upgrade prompts are off. The billing client created here
 * is closed in onDestroy.
 */
package selmevia.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Calendar;
import java.util.Date;

public class StartupActivity extends AdActivity
{
    Context         context     = this;
    BillingClient   billingClient=null;

    // ================================== lifecycles ==================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AlarmUtils.applyThemeToActivity(this.context, this, true);

        // Google Play Services Check
        boolean gmsAvail = false;
        try{
            // Any exception from the availability check is printed and treated as unavailable, so
            // billing is skipped.
            gmsAvail = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)==ConnectionResult.SUCCESS;
        } catch (Exception ex){
            ex.printStackTrace();
        }

        if (gmsAvail) { // Check Google IAB
            // The billing client is built only when Play Services are present. Purchase updates go
            // to PurchaseUpdateListener, and connection results go to BillingSetupListener.
            billingClient = BillingClient.newBuilder(this)
                    .setListener(new PurchaseUpdateListener(this))
                    .enablePendingPurchases()
                    .build();

            billingClient.startConnection(new BillingSetupListener(this));
        }

        // ====================== Check Ask Rate ======================

        long firstInstallTime = AlarmUtils.getFirstInstallTime(this);
        Calendar now = Calendar.getInstance();
        Calendar installTime = Calendar.getInstance();installTime.setTimeInMillis(firstInstallTime);
        Date nowDate = now.getTime();
        Date installDate = installTime.getTime();
        // Whole days between install and now: integer division truncates toward zero, and abs then
        // removes the sign. Example: an install 3.5 days ago gives minus 3.5 days of millis,
        // truncated to -3, so diff is 3 and the rate prompt shows.
        long diff = (installDate.getTime() - nowDate.getTime()) / (24 * 60 * 60 * 1000L);
        diff = Math.abs(diff);

        if (AppPrefs.askRate) {

            if (diff >= 3) {

                String title	= context.getString(R.string.rate);
                String msg		= context.getString(R.string.do_you_rate);
                String yes		= context.getString(R.string.yes);
                String no		= context.getString(R.string.no);

                DialogInterface.OnClickListener onYesClick = new MarketOnClickListener(this);
                DialogInterface.OnClickListener onNoClick = new CancelOnClickListener(this);

                AlarmUtils.showAlertDialog(context, title, msg, yes, no, onYesClick, onNoClick);
            }
        }else{

            // for installs after 2019-06-01 only - ask upgrade
            boolean freshInstall = false;
            // freshInstall becomes true only when the first-install time is strictly after the
            // cutoff built below. If reading or comparing fails, it stays false.
            try {
                long installMillis = AlarmUtils.getFirstInstallTime(context);
                Calendar firstCal = Calendar.getInstance();
                firstCal.setTimeInMillis(installMillis);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 2019);
                calendar.set(Calendar.MONTH, 5);
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if(firstCal.after(calendar))
                    freshInstall=true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(freshInstall && !AppPrefs.buyRemoveAd && AppPrefs.askUpgrade && diff>=10){

                // The day count is formatted into the upgrade message shown to the user.
                int day = (int) diff;

                if(context!=null) {
                    String title = context.getString(R.string.upgrade_now);
                    String msg = context.getString(R.string.app_urge_upgrade, day);
                    String yes = context.getString(R.string.yes);
                    String no = context.getString(R.string.no);

                    DialogInterface.OnClickListener onPositiveClick = new UpgradeConfirmListener(this);
                    DialogInterface.OnClickListener onNoBtnClick = new DialogOnClickListener(this);
                    DialogInterface.OnDismissListener onDismiss = new DismissListener(this);

                    // Yes goes to UpgradeConfirmListener, no goes to DialogOnClickListener, and
                    // any dismissal also reaches DismissListener.
                    AlarmUtils.showMessageDialog(context, title, msg, yes, no, onPositiveClick, onNoBtnClick, onDismiss);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // endConnection runs only for a client built in onCreate, and any error is printed so
            // destruction continues.
            if (billingClient!=null)
                billingClient.endConnection();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
