/*
 * Declares an empty interface with no methods or constants.
 */
package ohos.abilityshell;

public interface IAbilityShell {
}
