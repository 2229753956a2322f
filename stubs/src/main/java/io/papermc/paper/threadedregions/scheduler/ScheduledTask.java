// Stand-in for Folia's scheduler API (not the real server): the handle a scheduled task is given; the plug-in calls none of its members.
package io.papermc.paper.threadedregions.scheduler;

public final class ScheduledTask {
}
