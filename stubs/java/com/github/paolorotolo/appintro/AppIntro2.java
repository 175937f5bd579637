// Stand-in for the AppIntro library (the served 4.x is built on the old support library): a small
// working intro screen that shows the added slides (androidx Fragments) in a ViewPager, with Skip and Done.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {
    /** A fixed id (below the resource id range) so the slides find their pager again after a re-create. */
    private static final int PAGER_ID = 0x00a1f001;

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private Fragment current;
    private Button skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.setPrimaryItem(container, position, object);
                current = (Fragment) object;
            }
        };
        pager.setAdapter(adapter);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setVisibility(View.GONE);
        // Done shows on every slide here, not only on the last as in AppIntro, so the intro can
        // end from the first slide.
        Button doneButton = new Button(this);
        doneButton.setText("Done");
        View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(currentSlide());
            }
        };
        skipButton.setOnClickListener(finish);
        doneButton.setOnClickListener(finish);
        bar.addView(skipButton);
        bar.addView(doneButton);
        root.addView(bar);
        setContentView(root);
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
    }

    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The stand-in has no page indicator (the app only hides it). */
    public void showPagerIndicator(boolean show) {
    }

    /** The next slide moves in over the one that stays in place. */
    public void setSlideOverAnimation() {
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                page.setTranslationX(position < 0 ? -position * page.getWidth() : 0);
            }
        });
    }

    /** Called on Done and on Skip with the slide on screen. */
    public void onDonePressed(Fragment currentFragment) {
    }

    private Fragment currentSlide() {
        if (current != null) return current;
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }
}
