/*
 * Lets a task pick one of several named routes at run time, each route being an ordered list of
 * stage nodes. RouteRegistry collects routes by name through StepBuilder and hands the map, with
 * the stage class and callback, to a stage node builder. setRoutes later receives that map, and
 * proceedRoute looks a route up by name, builds a chain from its steps together with the current
 * chain and runs it. setRoutes has to succeed before proceedRoute, or every lookup fails.
 */
package com.bytedance.sdk.openadsdk.preload.chain;

import com.bytedance.sdk.openadsdk.preload.chain.listener.StageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RouteChain<IN, OUT> extends BaseTask<IN,OUT> {
    /**
     * Null until setRoutes succeeds; keyed by the names given to RouteRegistry.addRoute.
     */
    private Map<String, StepBuilder> routes;
    @Override
    protected final void setRoutes(Object... route) {
        // The superclass sees the raw arguments first; then anything but exactly one non-null
        // argument is rejected, e.g. setRoutes() or setRoutes(map, map) throws
        // IllegalStateException.
        super.setRoutes(route);
        if (route == null || route.length != 1 || route[0] == null) {
            throw new IllegalStateException(decodeString("").intern());
        }
        try {
            // Because of erasure this cast only checks that the object is a Map; key and value
            // types are not checked here, so a wrongly typed entry fails only when it is read.
            this.routes = (Map<String, StepBuilder>) route[0];
        } catch (ClassCastException castException) {
            throw new IllegalArgumentException(castException);
        }
    }

    protected boolean endsInTerminal(List<StageNode> steps) {
        if (steps.isEmpty()) {
            return false;
        }
        // The class is compared by identity, so a stage class that merely extends TerminalStage
        // does not count; an empty route was already answered false above.
        return steps.get(steps.size() - 1).stageClass == TerminalStage.class;
    }

    protected Map<String, StepBuilder> getRoutes() {
        return routes;
    }

    /**
     * Runs the stages of the named route on the input. A route that ends in a TerminalStage hands its result
     * back here, and this chain goes on with it; any other route runs on into this chain by itself.
     */
    protected Object proceedRoute(String name, Chain<OUT> chain, Object input) throws Exception {
        // A map that was never set and an unknown name end in the same IllegalStateException.
        StepBuilder route = routes == null ? null : routes.get(name);
        if (route == null) {
            throw new IllegalStateException("no route " + name);
        }
        Object result = TaskExecutor.createChain(route.steps, chain).proceed(input);
        // For example, a route [A, TerminalStage] returns its value here and that value becomes
        // the input of chain.proceed, while a route [A, B] returns whatever its run returned,
        // unchanged.
        return endsInTerminal(route.steps) ? chain.proceed((OUT) result) : result;
    }

    protected RouteChain() {}

    public static final class StepBuilder {
        /**
         * Package-private so RouteChain reads the list directly; steps stay in the order they were
         * added.
         */
        List<StageNode> steps = new ArrayList<>();

        /**
         * Appends in the given list's order and returns this builder for chaining; a null list
         * throws NullPointerException from addAll.
         */
        public StepBuilder addSteps(List<StageNode> steps) {
            this.steps.addAll(steps);
            return this;
        }

        /**
         * Returns this builder, so addStep(a).addStep(b) leaves the list as [a, b].
         */
        public StepBuilder addStep(StageNode step) {
            this.steps.add(step);
            return this;
        }

        // XORs each char with a key chosen by its position
        private static String decodeString(String input) {
            StringBuilder builder = new StringBuilder();
            char[] chars = input.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x51a8e));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x59ee43c1));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xe1d86f4b));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    public static final class RouteRegistry {
        private StageCallback callback;
        private Map<String, StepBuilder> routes = new HashMap<>();

        public StageNode build(Class<? extends RouteChain> cls) {
            // Passes the stage class, this registry's map object and its callback to the node
            // builder.
            return StageNode.Builder.newBuilder().stage(cls).setRoutes(routes).listener(callback).build();
        }

        public StepBuilder addRoute(String methodName) {
            // Names must be unique: a second addRoute with the same name throws
            // IllegalArgumentException instead of replacing the first route's steps.
            if (routes.containsKey(methodName)) {
                throw new IllegalArgumentException(decodeString("").intern());
            }
            StepBuilder stepBuilder = new StepBuilder();
            // The builder is stored before it is filled, so steps added to the returned
            // StepBuilder afterwards still show up in this registry's map.
            routes.put(methodName, stepBuilder);
            return stepBuilder;
        }

        // XORs each char with a key chosen by its position
        private static String decodeString(String input) {
            StringBuilder builder = new StringBuilder();
            char[] chars = input.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x34e43));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x581e2bfe));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0x1dd88244));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x47ef0));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x588dff45));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xed76e8e2));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
