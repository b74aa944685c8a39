package app.task

open class EffectBase(@JvmField val list: ArrayList<*>, @JvmField val effects: MutableList<*>)
