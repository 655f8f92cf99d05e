/*
 * Runs ServerRequest against a local ScoreServer and checks, through a GameState listener that
 * releases a latch, that sent rows come back ranked and the top list filled, both with a roomy
 * length limit and a small one, and that a stopped server ends in onFail. Each test gets its own
 * server from serve and stops it in stop. BASE_URL is static, so serve rewrites it with the port
 * read back from the started server.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;

/** Scores sent to the stand-in score server on this machine. */
public class ServerRequestTest {
	private HttpServer server;
	/**
	 * A single count: whichever callback fires first releases the await in the test.
	 */
	private final CountDownLatch done = new CountDownLatch(1);
	/**
	 * Stays -1 when onFail never ran, which is how the tests tell success from a failure code.
	 */
	private int failure = -1;
	private final GameState listener = new GameState() {
		public void onSuccess(String message) {
			done.countDown();
		}

		public void onFail(int errorCode) {
			failure = errorCode;
			done.countDown();
		}
	};

	@Before
	public void serve() throws Exception {
		server = ScoreServer.start(0);
		ServerRequest.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private RecordChain sendAndCheck(int maxLength) throws Exception {
		RecordChain rows = new RecordChain(new String[] {"ANNA", "BERT"}, new int[] {300, 500});
		// FLAG_2 marks both rows as not yet sent; after the answer the first row is expected back
		// at FLAG_0.
		rows.nodeAt(0).flag = RecordChain.FLAG_2;
		rows.nodeAt(1).flag = RecordChain.FLAG_2;
		RecordChain top = new RecordChain(new String[] {""}, new int[3]);
		ServerRequest request = new ServerRequest(7, "token", maxLength);
		request.send(null, rows, top, listener);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertEquals(-1, failure);
		// BERT's 500 outranks ANNA's 300, so BERT gets rank 1 and ANNA rank 2.
		assertEquals(2, rows.nodeAt(0).index);
		assertEquals(1, rows.nodeAt(1).index);
		assertEquals(RecordChain.FLAG_0, rows.nodeAt(0).flag);
		assertEquals("BERT500ANNA300", new String(top.nodeAt(0).data) + top.nodeAt(0).limit + new String(top.nodeAt(1).data) + top.nodeAt(1).limit);
		// Only two scores exist on the server, so the third of the three top rows keeps its 0.
		assertEquals(0, top.nodeAt(2).limit);
		return rows;
	}

	@Test
	public void sentRowsGetTheirRanksAndTheTopListArrives() throws Exception {
		sendAndCheck(1000);
	}

	@Test
	public void aLongPayloadGoesInChunksWithTheSameAnswer() throws Exception {
		// The same checks must hold with the request length capped at 45 instead of 1000.
		sendAndCheck(45);
	}

	@Test
	public void withNoServerListeningTheListenerFails() throws Exception {
		server.stop(0);
		RecordChain rows = new RecordChain(new String[] {"ANNA"}, new int[] {300});
		new ServerRequest(7, "token", 1000).send(null, rows, new RecordChain(new String[] {""}, new int[1]), listener);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// With no server listening, the listener gets error code 1.
		assertEquals(1, failure);
	}
}
