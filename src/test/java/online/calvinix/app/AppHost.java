package online.calvinix.app;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import standin.AndroidCaStoreProvider;
import standin.SiteServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start command and the tests: what a device gives the app (the stand-in
 * book site reached under its own host names, audio decoders) and a way to let the main looper run
 * while the app waits on the network.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in book site under the app's host names, trusted as Android's CA store would. */
    public static void prepare() throws Exception {
        AndroidCaStoreProvider.install();
        SiteServer.start();
        registerMp3Decoder();
    }

    /** A device's MP3 decoder: Robolectric's codec shadows pass the bytes on to its AudioTrack. */
    public static void registerMp3Decoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_MPEG);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("host.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).build())
                .build());
        ShadowMediaCodec.addDecoder("host.mp3.decoder",
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /** MainActivity started from the launcher intent, as the home screen starts it, with setup() done. */
    public static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** The screen the activity shows: the fragment in R.id.fragment_first. */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_first);
    }

    /** Runs the main looper, with short real pauses for background threads, until done or timeout. */
    public static boolean settle(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
