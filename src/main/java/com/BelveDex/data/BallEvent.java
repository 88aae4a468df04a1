package com.BelveDex.data;

/**
 * One ball of commentary: its "over.ball" label, the runs scored and the text.
 */
public class BallEvent {
    public String ballNo, run, commentary;
}
