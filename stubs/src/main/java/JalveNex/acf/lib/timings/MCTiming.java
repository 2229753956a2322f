// Stand-in for the command framework (not the real ACF): a timing that can be started and stopped.
package JalveNex.acf.lib.timings;

public abstract class MCTiming {
    public abstract MCTiming startTiming();

    public abstract void stopTiming();
}
