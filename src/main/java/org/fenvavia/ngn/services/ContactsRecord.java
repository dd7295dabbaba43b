package org.fenvavia.ngn.services;

/**
 * Two-level contact tree. The child arrays are indexed [group][member], with groupLen groups and
 * childInGroupLen[g] members in group g.
 */
public class ContactsRecord {
	public int groupLen = 0; 						/* 一级联系人数,即联系人组（层次）数目 */
	public int maxGroupChildLen = 0; 				/* 二级联系人最大层次, 即联系人组中人数最多的组 */

	public String[] groupId = null; 				/* 一级联系人id */
	public String[] groupName = null; 				/* 一级联系人名称 */
	public int[] childInGroupLen = null; 					/* 二级联系人人数, 即组内人数 */
	public String[][] childId = null; 				/* 二级联系人id */
	public String[][] childName = null; 			/* 二级联系人名称*/
	public String[][] childMobile = null;           /* 二级联系人手机号码 */
	public byte[][] childState = null; 			    /* 二级联系人状态【0离线1隐身3在线*/
	public int[][] childIsSys = null; 		        /* 二级联系人来源 */
}
