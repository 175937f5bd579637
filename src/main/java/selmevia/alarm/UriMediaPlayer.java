/*
 * A MediaPlayer that records in the public dataUri the last Uri given to setDataSource(Context,
 * Uri), so other code can check what source was set. The field is assigned only after the
 * superclass call returns. If that call throws, dataUri keeps its previous value, and the other
 * setDataSource overloads do not change it.
 */
package selmevia.alarm;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;

public class UriMediaPlayer extends MediaPlayer {

    public Uri dataUri = null;

    @Override
    public void setDataSource(@NonNull Context context, @NonNull Uri uri) throws IOException, IllegalArgumentException, IllegalStateException, SecurityException {
        super.setDataSource(context, uri);
        dataUri = uri;
    }
}
