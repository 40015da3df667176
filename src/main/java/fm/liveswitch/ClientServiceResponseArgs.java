/*
 * Response-args wrapper that carries ServiceArgs as its method arguments.
 */
package fm.liveswitch;

class ClientServiceResponseArgs extends ClientResponseArgsGeneric<ServiceArgs> {
	public ClientServiceResponseArgs(ServiceArgs serviceArgs) {
		super(serviceArgs);
	}
}
