package functions

/** A tap's action, as the document library's click classes implement it. */
typealias ClickAction = () -> Unit
