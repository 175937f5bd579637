/*
 * Builds a DETAIL row for a debugger list from an ad object: the constructor fills the inherited
 * fields d and e with a title and a "Displayed" line, and the overrides supply a disclosure-arrow
 * icon and its color.
 */
package com.applovin.impl.a.a.b.a.a;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;

import com.applovin.impl.mediation.debugger.ui.d.c_2;
import com.applovin.impl.sdk.utils.g;
import com.applovin.impl.sdk.utils.w;
import com.applovin.sdk.R;

public class a extends c_2
{
    private final com.applovin.impl.a.a.a.a ad;
    private final Context               context;

    public a(final com.applovin.impl.a.a.a.a ad, final Context context)
    {
        super( c_2.b_2.DETAIL );

        this.ad = ad;
        this.context = context;

        // Both texts are built once here from the ad, so the row reads the ad only at
        // construction.
        d = buildTitle();
        e = buildDisplayedText();
    }

    private SpannedString buildTitle()
    {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        // The title joins the two values with a dash, so "X" and "Y" give "X - Y".
        builder.append( ad.a() );
        builder.append( " - " );
        builder.append( ad.b() );

        return new SpannedString( builder );
    }

    private SpannedString buildDisplayedText()
    {
        return new SpannedString( new StringBuilder( "Displayed " ).append( w.a( ad.d(), true ) ).toString() );
    }

    @Override
    public int a()
    {
        // Because c() returns true, this picks the disclosure arrow.
        return c() ? R.drawable.applovin_ic_disclosure_arrow : super.g();
    }

    @Override
    public int b()
    {
        // The color resource is resolved through g.a with the context given to the constructor.
        return g.a( R.color.applovin_sdk_disclosureButtonColor, context );
    }

    @Override
    public boolean c()
    {
        return true;
    }
}
