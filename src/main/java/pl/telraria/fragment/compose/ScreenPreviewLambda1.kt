/*
 * A Boolean callback object that ignores its argument and does nothing.
 */
package pl.telraria.fragment.compose

internal object ScreenPreviewLambda1: Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {

    }
}
