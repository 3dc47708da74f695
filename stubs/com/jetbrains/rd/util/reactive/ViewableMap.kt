// Stand-in for the rd framework's viewable map.
package com.jetbrains.rd.util.reactive

import java.util.concurrent.ConcurrentHashMap

class ViewableMap<K : Any, V : Any> : MutableMap<K, V> by ConcurrentHashMap()
