package app.func

import kotlin.jvm.internal.FunctionBase

/**
 * A function that takes a variable number of arguments.
 */
@SinceKotlin("1.3")
internal interface VarargFunction<R> : Function<R>, FunctionBase<R> {
    /**
     * Arguments arrive as one array, so any count is accepted.
     */
    fun invokeWith(vararg args: Any?): R

    override val arity: Int
}
