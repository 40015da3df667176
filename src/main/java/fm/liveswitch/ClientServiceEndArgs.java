/*
 * End-args wrapper that carries ServiceArgs through the generic end base.
 */
package fm.liveswitch;

class ClientServiceEndArgs extends ClientEndArgsGeneric<ServiceArgs> {
	public ClientServiceEndArgs(ServiceArgs serviceArgs) {
		super(serviceArgs);
	}
}
