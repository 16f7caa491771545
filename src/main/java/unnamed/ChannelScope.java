/*
 * The producer scope of one activity's layout flow: as a layout listener it offers each state to
 * the flow's channel.
 */
package unnamed;

import android.app.Activity;

import java.util.function.Consumer;

import kotlinx.coroutines.channels.ProducerScope;

public final class ChannelScope implements Consumer<WindowLayoutState> {
    public final Activity activity;
    public final ProducerScope<? super WindowLayoutState> producer;

    public ChannelScope(Activity activity, ProducerScope<? super WindowLayoutState> producer) {
        this.activity = activity;
        this.producer = producer;
    }

    @Override
    public void accept(WindowLayoutState state) {
        producer.offer(state);
    }
}
