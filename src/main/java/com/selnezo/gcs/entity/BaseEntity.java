/*
 * Declares no members; Address, Comment, Goods, Machine and Maintainer extend it.
 */
package com.selnezo.gcs.entity;

public class BaseEntity {
}
