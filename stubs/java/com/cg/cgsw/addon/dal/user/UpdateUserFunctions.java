// Stand-in for the maker's data-access library (not available); works on Apache Derby.
package com.cg.cgsw.addon.dal.user;

/**
 * Holder of the result states of IDalHandler.UserDal_updateUser.
 */
public class UpdateUserFunctions
{
  public enum EUserDal_userState
  {
    USER_CREATED,
    USER_EXISTS,
    USER_ERROR
  }
}
