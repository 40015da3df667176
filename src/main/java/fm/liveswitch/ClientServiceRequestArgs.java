/*
 * Request-args wrapper that carries ServiceArgs as its method arguments.
 */
package fm.liveswitch;

class ClientServiceRequestArgs extends ClientRequestArgsGeneric<ServiceArgs> {
	public ClientServiceRequestArgs(ServiceArgs serviceArgs) {
		super(serviceArgs);
	}
}
