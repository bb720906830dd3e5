// Stand-in for Brigadier's CommandExceptionType (com.mojang.brigadier.exceptions.CommandExceptionType); see README.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
