package dialogs

/** The non-cancelable loading dialog (MultiTypeHolder kind 23) under the name ChatCallback uses. */
typealias LoadingDialog = app.view.MultiTypeHolder
