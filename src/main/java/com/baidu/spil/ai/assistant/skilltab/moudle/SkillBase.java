/*
 * Empty Serializable base type, so every subclass is Serializable too.
 */
package com.baidu.spil.ai.assistant.skilltab.moudle;

import java.io.Serializable;

public class SkillBase implements Serializable {}
