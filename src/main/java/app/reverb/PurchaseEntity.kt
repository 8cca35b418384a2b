package app.reverb

/** The billing repository's name for a purchase row. */
typealias PurchaseEntity = ExportEntity
