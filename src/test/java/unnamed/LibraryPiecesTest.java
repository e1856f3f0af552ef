/*
 * Robolectric tests of small app pieces checked apart from any activity: an array-backed sorted
 * map and its iterator, an object-id registry, class-reference equality, a parcelable saved state,
 * and suspending code driven by hand. done plays the coroutine caller: its resumeWith stores
 * whatever result it receives in got, so a test can see what a suspended call delivered. Protobuf
 * bytes are built with UnknownFieldSet instead of generated message classes.
 */
package unnamed;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;
import static org.junit.Assert.*;

import android.os.Parcel;
import android.view.AbsSavedState;
import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnknownFieldSet.Field;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    Object got;
    Continuation done = new Continuation() {
        public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        public void resumeWith(Object r) { got = r; }
    };

    static SortedArrayMap map() {
        var m = new SortedArrayMap(2);
        // Keys go in out of order so the tests can see iteration sort them.
        for (int k : new int[]{4, 1, 3, 2}) m.put(k, k);
        return m;
    }

    @Test
    public void iteratesInOrderAndRemovesWithoutSkipping() {
        var m = map();
        String seen = "";
        for (Iterator<Map.Entry> it = m.entrySet().iterator(); it.hasNext(); ) {
            Object k = it.next().getKey();
            seen += k;
            // Removing 1 on the first step and 4 on the last, seen still reads 1234, so a removal
            // never skips the entry that moves into its slot.
            if (k.equals(1) || k.equals(4)) it.remove();
        }
        assertEquals("1234", seen);
        assertEquals("{2=2, 3=3}", m.toString());
    }

    @Test
    public void badRemoveAndImmutableChangesThrow() {
        var m = map();
        assertThrows(IllegalStateException.class, () -> m.entrySet().iterator().remove());
        m.immutable = true;
        assertThrows(UnsupportedOperationException.class, () -> m.put(5, 5));
        // The iterator runs to its end so remove is legal by position and can only fail through
        // immutable.
        var it = m.entrySet().iterator();
        while (it.hasNext()) it.next();
        assertThrows(UnsupportedOperationException.class, it::remove);
    }

    @Test
    public void stableNegativeIdsPresetWinsZeroFallsBack() {
        var r = ObjectIdRegistry.INSTANCE;
        var a = new Object();
        long ia = r.idOfIdentity(a), ib = r.idOfIdentity(new Object());
        assertEquals(ia, r.idOfIdentity(a));
        // Identity ids are negative, repeat for the same object and differ across objects.
        assertTrue(ia < 0 && ib < 0 && ia != ib);
        var m = new FlutterEngine();
        assertEquals(7, r.idOf(new MessengerOwner(m, 7)));
        // A zero preset is expected to give the 7 already known for the same engine m.
        assertEquals(7, r.idOf(new MessengerOwner(m, 0)));
        assertEquals(9, r.idOfReflective(new ReflectiveHandle(a, 9)));
        // Zero falls back to the identity id of the wrapped object a.
        assertEquals(ia, r.idOfReflective(new ReflectiveHandle(a, 0)));
    }

    @Test
    public void classReferencesOfOneClassEqual() {
        var a = new ClassReference(String.class);
        var b = new ClassReference(String.class);
        assertTrue(a.equals(b) && a.hashCode() == b.hashCode());
    }

    @Test
    public void searchViewStateSurvivesParcel() {
        var s = new SearchViewSavedState(AbsSavedState.EMPTY_STATE);
        s.isIconified = true;
        var p = Parcel.obtain();
        s.writeToParcel(p, 0);
        // Rewind before reading, or createFromParcel would start past the written data.
        p.setDataPosition(0);
        assertTrue(SearchViewSavedState.CREATOR.createFromParcel(p).isIconified);
    }

    @Test
    public void emptyPollSuspendsUntilOffer() {
        var src = new PollingSource();
        var caller = new SuspendContinuation(done) {
            public Object invokeSuspend(Object r) { return r; }
        };
        // An empty source returns the suspended marker; offer then resumes caller, which completes
        // done with the offered value.
        assertSame(getCOROUTINE_SUSPENDED(), src.poll(null, caller));
        src.offer("x");
        assertEquals("x", got);
    }

    static ByteString pb(int n, ByteString b) {
        return UnknownFieldSet.newBuilder().addField(n, Field.newBuilder().addLengthDelimited(b).build()).build().toByteString();
    }

    @Test
    public void resumedClearEmptiesPreferences() throws Exception {
        var c = RuntimeEnvironment.getApplication();
        var f = new File(c.getFilesDir(), "datastore/FlutterSharedPreferences.preferences_pb");
        f.getParentFile().mkdirs();
        // One entry: key "k" in field 1, and field 2 holding a nested message with an empty field
        // 3.
        var entry = pb(1, ByteString.copyFromUtf8("k")).concat(pb(2, pb(3, ByteString.EMPTY)));
        Files.write(f.toPath(), pb(1, entry).toByteArray());
        new ClearSuspendImpl(new SharedPreferencesAsyncApiRegistrar(c, new PreferencesSpec()), done).resumeWith(Unit.INSTANCE);
        // Every entry is expected to be removed, and a message with no fields writes zero bytes.
        assertEquals(0, f.length());
    }
}
