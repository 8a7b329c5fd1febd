package rsengine.host;

import android.os.Looper;

import com.lanmenix.RSEngine.NativeInterface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in of libRSEngine, the engine's native C++ core and renderer, which is not rebuilt here.
 * A Robolectric shadow of NativeInterface's native methods (registered in robolectric.properties):
 * each call is recorded with its arguments, in order, for the tests and the example to read.
 * Calls arrive from several threads.
 */
@Implements(NativeInterface.class)
public class NativeEngine {

	/** One call the Java side made into the engine. */
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(args[i] instanceof byte[] ? new String((byte[]) args[i]) : String.valueOf(args[i]));
			}
			return sb.append(')').toString();
		}
	}

	private static final List<Call> calls = new ArrayList<Call>();

	private static synchronized void record(String name, Object... args) {
		calls.add(new Call(name, args));
	}

	/** The calls of that name so far, in order; every call when name is null. */
	public static synchronized List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		for (Call c : calls)
			if (name == null || c.name.equals(name))
				found.add(c);
		return found;
	}

	/**
	 * Runs the main looper (the test's thread) until count calls of that name have arrived, for
	 * at most ten seconds, and answers the calls of that name.
	 */
	public static List<Call> await(String name, int count) {
		long end = System.currentTimeMillis() + 10000;
		while (calls(name).size() < count && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return calls(name);
	}

	/** Forgets the calls recorded so far. */
	public static synchronized void reset() {
		calls.clear();
	}

	@Implementation
	protected static void nativeRender() {
		record("nativeRender");
	}

	@Implementation
	protected static void nativeInit(String path) {
		record("nativeInit", path);
	}

	@Implementation
	protected static void nativeKey(int keyCode, boolean pressed) {
		record("nativeKey", keyCode, pressed);
	}

	@Implementation
	protected static void nativeCharacter(char character) {
		record("nativeCharacter", character);
	}

	@Implementation
	protected static void nativeTouch(int x, int y, int pressure, int byteState, boolean bSwipe) {
		record("nativeTouch", x, y, pressure, byteState, bSwipe);
	}

	@Implementation
	protected static void nativeResize(int w, int h) {
		record("nativeResize", w, h);
	}

	@Implementation
	protected static void nativeMessageBoxCallback(int button, long cb) {
		record("nativeMessageBoxCallback", button, cb);
	}

	@Implementation
	protected static void nativePause() {
		record("nativePause");
	}

	@Implementation
	protected static void nativeResume() {
		record("nativeResume");
	}

	@Implementation
	protected static void nativeHttpRequestHandler(boolean success, String requestId, String responseFile, byte[] responseData) {
		record("nativeHttpRequestHandler", success, requestId, responseFile, responseData);
	}

	@Implementation
	protected static void nativeInAppPurchaseResult(String productId, String status, String receipt) {
		record("nativeInAppPurchaseResult", productId, status, receipt);
	}

	@Implementation
	protected static void nativeGameOnShareDoneResult(String type, String identifier, boolean error, boolean done, String postId) {
		record("nativeGameOnShareDoneResult", type, identifier, error, done, postId);
	}

	@Implementation
	protected static void nativeGameCenterRankCallback(boolean success, String identifier, String alias, long score, int rank) {
		record("nativeGameCenterRankCallback", success, identifier, alias, score, rank);
	}
}
