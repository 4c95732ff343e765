/*
 * Drives a live BirdFlocking sketch from JUnit: each test opens the sketch in its own window, then
 * passes actions and reads to the sketch's thread through a queue that the registered "pre" hook
 * drains one task per frame. onFrame blocks the test thread until its task has run, so frames(n)
 * waits out n frames, and key and mouse post an event and then wait two frames. Snapshot copies
 * kAct, the cycle count and every disc's array at one instant, so values compared across frames
 * cannot drift.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Runs the sketch as main does, under a display (Xvfb where there is none). Actions and reads run
 * in the sketch's "pre" hook, between two frames, on its own thread.
 */
public class BirdFlockingTest {

	BirdFlocking sketch;
	/**
	 * Shared by the test thread, which adds, and the sketch thread, which polls;
	 * LinkedBlockingQueue makes both sides thread-safe.
	 */
	LinkedBlockingQueue<FutureTask<?>> tasks = new LinkedBlockingQueue<FutureTask<?>>();

	@Before
	public void start() throws Exception {
		sketch = new BirdFlocking();
		// Registered before runSketch, so the hook is in place from the first frame; Processing
		// finds pre by reflection, which is why it is public.
		sketch.registerMethod("pre", this);
		PApplet.runSketch(new String[] { "--bgcolor=#FFFFFF", "BirdFlocking" }, sketch);
		// Lets setup finish and the draw loop start before any test reads sketch state.
		frames(2);
	}

	@After
	public void stop() {
		sketch.dispose();
		// Closes the window that runSketch opened, apart from stopping the sketch itself.
		sketch.frame.dispose();
	}

	public void pre() {
		// poll rather than take, so an empty queue never stalls the animation thread; at most one
		// task runs per frame.
		FutureTask<?> task = tasks.poll();
		if (task != null) {
			task.run();
		}
	}

	<T> T onFrame(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<T>(callable);
		tasks.add(task);
		// The timeout makes a stalled sketch fail the test instead of hanging it; an exception
		// thrown by the callable comes back wrapped in an ExecutionException.
		return task.get(20, TimeUnit.SECONDS);
	}

	void frames(int n) throws Exception {
		for (int f = 0; f < n; f++) {
			// Each call returns only after its own pre hook has run it, so n calls span at least n
			// frames.
			onFrame(() -> null);
		}
	}

	void key(char key) throws Exception {
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, 0));
		frames(2);
	}

	void mouse(int action, int x, int y) throws Exception {
		sketch.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, 1));
		frames(2);
	}

	class Snapshot {
		/**
		 * Field initializers run when the object is built, which is on the sketch thread when
		 * built through onFrame.
		 */
		int kAct = sketch.kAct, cycles = sketch.CycleC;
		float[][] particles = new float[sketch.NP][];

		Snapshot() {
			for (int n = 0; n < sketch.NP; n++) {
				// Cloning each disc's array keeps the snapshot fixed while later frames move the
				// discs.
				particles[n] = sketch.Particles[n].clone();
			}
		}
	}

	float[][] positions() throws Exception {
		return onFrame(Snapshot::new).particles;
	}

	/** kAct at (100, 370), disc 1 at (200, 370) and every other disc in a row behind it. */
	void row() throws Exception {
		onFrame(() -> {
			sketch.kAct = 0;
			for (int n = 0; n < sketch.NP; n++) {
				// Discs 2 to 49 sit at x = 300, 310, ..., 770, all on y = 370 behind disc 1.
				sketch.Particles[n][0] = n == 0 ? 100 : n == 1 ? 200 : 300 + 10 * (n - 2);
				sketch.Particles[n][1] = 370;
			}
			return null;
		});
	}

	@Test
	public void startOpensWindowWithImagesAndFiftyDiscs() throws Exception {
		assertTrue(sketch.frame.isVisible());
		assertEquals(1000, sketch.width);
		assertEquals(740, sketch.height);
		assertEquals(48, sketch.imCH.width);
		assertEquals(12, sketch.imBIRDWidthH, 0);
		int before = onFrame(() -> sketch.frameCount);
		frames(3);
		// A rising frameCount shows that the draw loop is running.
		assertTrue(onFrame(() -> sketch.frameCount) > before);
		for (float[] p : positions()) {
			assertTrue(p[0] >= 0 && p[0] <= 1000 && p[1] >= 0 && p[1] <= 740);
		}
	}

	@Test
	public void spaceRunsOneDiscAFrameAndPauses() throws Exception {
		assertTrue(sketch.ShadowsToggle);
		key(' ');
		assertTrue(sketch.RUN);
		assertFalse(sketch.ShadowsToggle);
		Snapshot first = onFrame(Snapshot::new);
		Snapshot second = onFrame(Snapshot::new);
		// The active disc advances by one each frame and wraps, so 49 is followed by 0.
		assertEquals((first.kAct + 1) % 50, second.kAct);
		assertNotEquals(first.particles[first.kAct][0], second.particles[first.kAct][0], 0);
		// One frame from first to second, 48 more, and one for this snapshot make 50 steps, which
		// brings kAct back around and adds one cycle.
		frames(48);
		Snapshot cycle = onFrame(Snapshot::new);
		assertEquals(first.kAct, cycle.kAct);
		assertEquals(first.cycles + 1, cycle.cycles);

		key(' ');
		assertFalse(sketch.RUN);
		float[][] before = positions();
		frames(3);
		assertArrayEquals(before, positions());
	}

	@Test
	public void keysToggleDisplayFastModeReinitializeAndNextDisc() throws Exception {
		key('1');
		key('2');
		key('3');
		key('6');
		key('7');
		assertFalse(sketch.AnnotToggle);
		assertFalse(sketch.ShadowsToggle);
		assertTrue(sketch.ProjToggle);
		assertFalse(sketch.ArrowToggle);
		assertFalse(sketch.DrawCentroid);
		key('4');
		assertTrue(sketch.DrawBird);
		assertFalse(sketch.SpheresToggle);
		key('5');
		assertTrue(sketch.SpheresToggle);
		assertFalse(sketch.DrawBird);

		key('f');
		assertTrue(sketch.FastToggle);
		// Disc 3 is moved outside the checked square, so the check below proves that '0' places
		// the discs afresh inside the 400 by 400 square centred on (500, 370).
		onFrame(() -> sketch.Particles[3][0] = 950);
		key('0');
		for (float[] p : positions()) {
			assertTrue(p[0] >= 300 && p[0] <= 700 && p[1] >= 170 && p[1] <= 570);
		}
		for (int[] shadow : sketch.Shadow) {
			assertArrayEquals(new int[sketch.Res], shadow);
		}

		int kAct = sketch.kAct;
		key('\n');
		assertEquals((kAct + 1) % 50, sketch.kAct);
	}

	@Test
	public void mouseDragsDiscAndDoubleClickPicksActive() throws Exception {
		onFrame(() -> {
			sketch.Particles[7][0] = 850;
			sketch.Particles[7][1] = 650;
			sketch.Particles[9][0] = 150;
			sketch.Particles[9][1] = 650;
			return sketch.kAct = 0;
		});
		// The press lands within (2, 1) of disc 7, and the drag by (-50, -50) carries it from
		// (850, 650) to (800, 600).
		mouse(MouseEvent.MOVE, 852, 651);
		mouse(MouseEvent.PRESS, 852, 651);
		mouse(MouseEvent.DRAG, 802, 601);
		mouse(MouseEvent.RELEASE, 802, 601);
		float[] moved = positions()[7];
		assertEquals(800, moved[0], 0);
		assertEquals(600, moved[1], 0);

		// The press lands next to disc 9; a later press next to disc 7 is expected to leave kAct
		// at 9.
		mouse(MouseEvent.PRESS, 151, 649);
		assertEquals(9, sketch.kAct);
		frames(10);
		mouse(MouseEvent.PRESS, 801, 600);
		assertEquals(9, sketch.kAct);
	}

	@Test
	public void slidersSetPhilPhinAndVbase() throws Exception {
		mouse(MouseEvent.PRESS, 20, 58);
		assertEquals(0.1, sketch.phil, 1e-6);
		// Fifty pixels of drag move phil from 0.1 to 0.6, and phin follows as 1 - 0.12 - 0.6 =
		// 0.28.
		mouse(MouseEvent.DRAG, 70, 58);
		mouse(MouseEvent.RELEASE, 70, 58);
		assertEquals(0.6, sketch.phil, 1e-6);
		assertEquals(1 - 0.12 - 0.6, sketch.phin, 1e-6);

		mouse(MouseEvent.PRESS, 60, 118);
		mouse(MouseEvent.RELEASE, 60, 118);
		// A mid-track click gives 0.1 + 19.9 * 0.5 = 10.05.
		assertEquals(0.1 + 19.9 * 0.5, sketch.vbase, 1e-4);

		// A press that lands on no slider leaves none active, so the drag onto the phil slider
		// changes nothing.
		mouse(MouseEvent.PRESS, 500, 300);
		mouse(MouseEvent.DRAG, 30, 58);
		assertEquals(0.6, sketch.phil, 1e-6);
		assertEquals(1 - 0.12 - 0.6, sketch.phin, 1e-6);
		assertEquals(0.1 + 19.9 * 0.5, sketch.vbase, 1e-4);
		assertEquals(3, sketch.Vel, 0);
		assertEquals(5, sketch.R, 0);
	}

	@Test
	public void atanRebuildsEachQuadrant() {
		// Built without running, since atan needs no window; the four diagonals give pi/4, 3pi/4,
		// 5pi/4 and 7pi/4, so results span 0 to 2pi.
		BirdFlocking flock = new BirdFlocking();
		assertEquals(PApplet.QUARTER_PI, flock.atan(1, 1), 1e-6);
		assertEquals(3 * PApplet.QUARTER_PI, flock.atan(-1, 1), 1e-6);
		assertEquals(5 * PApplet.QUARTER_PI, flock.atan(-1, -1), 1e-6);
		assertEquals(7 * PApplet.QUARTER_PI, flock.atan(1, -1), 1e-6);
	}

	@Test
	public void discsHiddenBehindCloserOnesAreNoNeighbours() throws Exception {
		row();
		// Every other disc lies straight behind disc 1 on the same line, so disc 1 is the only
		// neighbour.
		assertEquals(1, (int) onFrame(() -> sketch.iNNc));
		float[] closest = positions()[1];
		assertEquals(sketch.atan(closest[2], closest[3]), onFrame(() -> sketch.vlocangle), 1e-4);
		assertEquals(1, (int) onFrame(() -> sketch.Shadow[48][358]));
		// A cosine of 1 puts the projection angle at 0, along the row.
		assertEquals(1, PApplet.cos(onFrame(() -> sketch.projangle)), 1e-3);

		// Lifting disc 30 40 pixels off the line brings it out from behind disc 1 as a second
		// neighbour.
		onFrame(() -> sketch.Particles[30][1] = 410);
		assertEquals(2, (int) onFrame(() -> sketch.iNNc));

		// Disc 1 now leaves sector 359 free, and disc 2 is seen through it.
		onFrame(() -> {
			sketch.Particles[30][1] = 370;
			return sketch.Particles[1][1] = 374.5f;
		});
		assertEquals(0, (int) onFrame(() -> sketch.Shadow[0][359]));
		assertEquals(2, (int) onFrame(() -> sketch.iNNc));

		key('f');
		assertEquals(0, onFrame(() -> sketch.projangle), 0.05);
	}

	@Test
	public void runningDiscStepsVelTowardsItsProjection() throws Exception {
		row();
		onFrame(() -> {
			sketch.Particles[30][1] = 410;
			// With only phip nonzero and vbase 0, the one step taken on running follows the
			// projection term alone.
			sketch.phip = 0.5f;
			sketch.phil = 0;
			sketch.phin = 0;
			return sketch.vbase = 0;
		});
		key(' ');
		float[] active = positions()[0];
		// The speed equals Vel, 3, and pointing along +x places the disc at x = 100 + 3 after one
		// step.
		assertEquals(3, PApplet.dist(0, 0, active[2], active[3]), 1e-4);
		assertEquals(3, active[2], 0.01);
		assertEquals(100 + active[2], active[0], 1e-4);
	}
}
