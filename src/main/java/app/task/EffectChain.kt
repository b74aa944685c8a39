/*
 * Extends EffectBase with an always-true enabled flag; the one-argument constructor passes
 * Defaults.EMPTY as the effects.
 */
package app.task

import lists.Defaults

class EffectChain : EffectBase {
    @JvmField
    val enabled = true

    constructor(list: ArrayList<*>) : this(list, Defaults.EMPTY)

    constructor(list: ArrayList<*>, effects: MutableList<*>) : super(list, effects)
}
