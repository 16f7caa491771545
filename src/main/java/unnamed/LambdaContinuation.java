/*
 * Base for suspend lambdas compiled as continuations. It carries a fixed arity and renders itself
 * by its lambda type when it has no completion.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class LambdaContinuation extends SuspendContinuation implements ArityAware {
    public final int arity;

    public LambdaContinuation(int arity, Continuation continuation) {
        super(continuation);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        // Once bound to a completion, it prints as an ordinary continuation.
        if (completion != null) {
            return super.toString();
        }
        // Render the lambda by its functional interface, without the kotlin.jvm.functions package.
        String renderLambdaToString = getClass().getGenericInterfaces()[0].toString();
        // The prefix is 21 characters long, so "kotlin.jvm.functions.Function2<A, B>" becomes
        // "Function2<A, B>". Other interface names are kept whole.
        return renderLambdaToString.startsWith("kotlin.jvm.functions.") ? renderLambdaToString.substring(21) : renderLambdaToString;
    }
}
