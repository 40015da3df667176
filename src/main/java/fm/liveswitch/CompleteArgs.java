/*
 * Empty abstract base under OutputArgs; its protected constructor limits creation to subclasses
 * and the package.
 */
package fm.liveswitch;

abstract class CompleteArgs extends OutputArgs {
	protected CompleteArgs() {
	}
}
