/*
 * Wraps another Chain and passes lookups of a stage's input and output through to it, but refuses
 * to run anything itself, so this wrapper only serves reads.
 */
package com.bytedance.sdk.openadsdk.preload.chain;

final class ForwardingChain<IN> implements Chain<IN> {

    /**
     * Assigned only in the constructor; both lookup methods read through it on every call, so they
     * see the wrapped chain's state at call time.
     */
    private Chain<IN> delegate;
    public ForwardingChain(Chain<IN> delegate) {
        this.delegate = delegate;
    }

    @Override
    public <I> I getStepInput(Class<? extends BaseTask> clazz) {
        return delegate.getStepInput(clazz);
    }

    @Override
    public <O> O getOutput(Class<? extends BaseTask> clazz) {
        return delegate.getOutput(clazz);
    }

    @Override
    public Object proceed(IN input) throws Exception {
        // Thrown for every input, including null, so code handed this chain can inspect earlier
        // stages but cannot advance it.
        throw new UnsupportedOperationException();
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x32d80));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5810ee59));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xebfa4721));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
