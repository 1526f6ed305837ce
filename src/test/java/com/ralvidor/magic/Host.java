package com.ralvidor.magic;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays the game's part in tests: the metadata server (stubs' ManifestServer, or a Recorder with
 * set answers), mounted storage, an Activity and Magic's start.
 */
public final class Host {
	public static Path manifestFile;
	public static Activity activity;

	/** Serves a copy of stubs/manifest.json through stubs' ManifestServer, at both URLs. */
	public static void serveSampleManifest() throws IOException {
		manifestFile = Files.createTempFile("manifest", ".json");
		Files.copy(Paths.get("stubs/manifest.json"), manifestFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		HttpServer server = stubs.ManifestServer.start(0, manifestFile);
		pointUrls(url(server), url(server));
	}

	public static void pointUrls(String qaUrl, String prodUrl) {
		System.setProperty("magic.manifest.qa.url", qaUrl);
		System.setProperty("magic.manifest.prod.url", prodUrl);
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v4/manifests";
	}

	/** Starts Magic as a game's Activity does; the returned delegate sees every check. */
	public static Checks start(boolean isDebugBuild) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Checks checks = new Checks();
		manifest.getInstance().addDelegate(checks);
		Magic.onCreate(activity, "game-1", "dev-token", "prod-token", isDebugBuild);
		return checks;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void editManifest(String from, String to) throws IOException {
		String json = new String(Files.readAllBytes(manifestFile), StandardCharsets.UTF_8);
		Files.write(manifestFile, json.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** A manifest delegate that queues each completed check. */
	public static final class Checks implements ManifestDelegate {
		public final BlockingQueue<Object[]> completed = new LinkedBlockingQueue<Object[]>();

		@Override
		public void CheckInitiatedEventHandler(manifest sender) {}

		@Override
		public void CheckCompletedEventHandler(manifest sender, boolean error, String reason, boolean isNew) {
			completed.add(new Object[] {error, reason, isNew});
		}

		/** The next completed check: {error, reason, isNew}. */
		public Object[] next() throws InterruptedException {
			Object[] result = completed.poll(20, TimeUnit.SECONDS);
			assertNotNull("no manifest check completed", result);
			// the delegates are told just before the check clears its in-progress flag
			Thread.sleep(200);
			return result;
		}
	}

	/** A metadata server with set answers that records each request body. */
	public static final class Recorder {
		public final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		public final HttpServer server;
		private volatile int mStatus = 200;
		private volatile String mBody = "{}";

		public Recorder() throws IOException {
			server = HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(mStatus, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}

		public void answer(int status, String body) {
			mStatus = status;
			mBody = body;
		}

		public String nextRequest() throws InterruptedException {
			String request = requests.poll(20, TimeUnit.SECONDS);
			assertNotNull("no request reached the server", request);
			return request;
		}
	}
}
