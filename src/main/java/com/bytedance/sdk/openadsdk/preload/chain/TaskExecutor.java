package com.bytedance.sdk.openadsdk.preload.chain;

import com.bytedance.sdk.openadsdk.preload.chain.listener.StageCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs a list of stages: each stage gets the value that the stage before it handed on. When the list is run
 * through, the chain goes on with {@code next} (the chain of the route that holds these stages), if any.
 * The callbacks of a stage hear of its start, of its hand-on (finish) and of its return (success), and of a
 * throwable at each of those points.
 */
public final class TaskExecutor {

    private static final AtomicLong KEYS = new AtomicLong();

    private TaskExecutor() {
    }

    public static <T> Chain<T> createChain(List<StageNode> nodes, Chain<?> next) {
        return new RealChain<>(nodes, 0, next, next instanceof RealChain ? ((RealChain<?>) next).run : new Run(KEYS.incrementAndGet()), null, null);
    }

    /** What one run of a chain, with all its routes, has seen. */
    static final class Run {
        final long key;
        final Map<Class<?>, Object> inputs = new HashMap<>();
        final Map<Class<?>, Object> outputs = new HashMap<>();

        Run(long key) {
            this.key = key;
        }
    }

    private static final class RealChain<IN> implements Chain<IN> {
        private final List<StageNode> nodes;
        private final int index;
        private final Chain next;
        private final Run run;
        private final StageNode previous;
        private final BaseTask previousTask;

        RealChain(List<StageNode> nodes, int index, Chain next, Run run, StageNode previous, BaseTask previousTask) {
            this.nodes = nodes;
            this.index = index;
            this.next = next;
            this.run = run;
            this.previous = previous;
            this.previousTask = previousTask;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object proceed(IN input) throws Exception {
            if (previous != null) {
                synchronized (run) {
                    run.outputs.put(previous.stageClass, input);
                }
                notify(previous, previousTask, 1, null);
            }
            if (index >= nodes.size()) {
                return next == null ? input : next.proceed(input);
            }
            StageNode node = nodes.get(index);
            synchronized (run) {
                run.inputs.put(node.stageClass, input);
            }
            BaseTask task = node.create(run.key);
            notify(node, task, 0, null);
            Object result;
            try {
                result = task.intercept(new RealChain<>(nodes, index + 1, next, run, node, task), input);
            } catch (Throwable t) {
                notify(node, task, 0, t);
                if (t instanceof Exception) {
                    throw (Exception) t;
                }
                throw new RuntimeException(t);
            }
            notify(node, task, 2, null);
            return result;
        }

        /** phase 0 start, 1 finish, 2 success; a throwable makes it the failed form of the phase. */
        private void notify(StageNode node, BaseTask task, int phase, Throwable t) {
            StageCallback callback = node.callback;
            if (callback == null) {
                return;
            }
            Chain view = new ForwardingChain<>(this);
            try {
                if (t == null) {
                    if (phase == 0) {
                        callback.notifyStart(view, task);
                    } else if (phase == 1) {
                        callback.notifyFinish(view, task);
                    } else {
                        callback.notifySuccess(view, task);
                    }
                } else if (phase == 0) {
                    callback.notifyStartFailed(view, task, t);
                } else if (phase == 1) {
                    callback.notifyFinishFailed(view, task, t);
                } else {
                    callback.notifySuccessFailed(view, task, t);
                }
            } catch (Throwable error) {
                if (t == null) {
                    if (phase == 0) {
                        callback.notifyStartFailed(view, task, error);
                    } else if (phase == 1) {
                        callback.notifyFinishFailed(view, task, error);
                    } else {
                        callback.notifySuccessFailed(view, task, error);
                    }
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <I> I getStepInput(Class<? extends BaseTask> clazz) {
            synchronized (run) {
                return (I) run.inputs.get(clazz);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <O> O getOutput(Class<? extends BaseTask> clazz) {
            synchronized (run) {
                return (O) run.outputs.get(clazz);
            }
        }
    }
}
