/*
 * Shows one onboarding slide whose layout comes from its arguments. It underlines a privacy-policy
 * link and makes it clickable. It also fills a bottom permission message, chosen by the scoped
 * flag and the Android version and rendered from HTML.
 */
package selmevia.alarm;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class IntroSlideFragment extends Fragment {

    private int layoutRes;
    private boolean scoped=false;

    public IntroSlideFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read only when the layout key exists; without it, layoutRes stays 0 and
        // scoped stays false.
        if (getArguments() != null && getArguments().containsKey("app_intro_slide")) {
            layoutRes = getArguments().getInt("app_intro_slide");
            scoped = getArguments().getBoolean("bScoped");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(layoutRes, container, false);

        TextView tvPrivacyPolicy = view.findViewById(R.id.tvPrivacyPolicy);
        FragmentActivity activity = getActivity();

        String url = "https://policy.example/privacy/";

        AlarmUtils.setUnderline(tvPrivacyPolicy);
        tvPrivacyPolicy.setOnClickListener(new OpenUrlClickListener(url, activity));

        TextView tvBottomMessage = view.findViewById(R.id.tvBottomMessage);
        String message = getString(R.string.intro_permission_required);

        if(scoped)
            message = getString(R.string.intro_permission_required_scoped);

        // Order matters: the Android 13 check runs last, so its message overrides the scoped one.
        if(AlarmUtils.isAndroid13OrLater())
            message = getString(R.string.intro_permission_required_33);


        // API 24 added the flags overload of Html.fromHtml, and older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            tvBottomMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvBottomMessage.setText(Html.fromHtml(message));
        }

        // The larger text size applies only to scoped slides, whichever message was chosen.
        if(scoped){
            tvBottomMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        }


        tvBottomMessage.setVisibility(View.VISIBLE);

        return view;
    }
}
