/*
 * A no-op timing: starting returns itself and stopping does nothing.
 */
package JalveNex.acf.lib.timings;

class EmptyTiming extends MCTiming {

	@Override
	public final MCTiming startTiming() {
		return this;
	}

	@Override
	public final void stopTiming() {
	}

}
