package webview

// A JavaScript channel; its messages go out through the api's registrar.
class JsChannel(@JvmField val api: Api) {
    class Api(@JvmField val registrar: InstanceBridge)
}
