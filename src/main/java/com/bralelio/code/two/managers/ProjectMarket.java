/*
 * Wraps the project-market web API. Each method puts its arguments into a parameter map, adding
 * the stored account's email and password for write calls. It sends the map through
 * NetworkUtil.Builder with requestThreaded and hands the parsed reply to the caller's listener.
 * For write calls a reply code of 0 means success, and any other code is passed on with the
 * server's message; an unreadable reply and a transport failure map to fixed negative codes.
 * updateIcon and uploadProject first upload files through UploadManager.Uploader in one runnable,
 * and a second runnable given to ThreadLoader reads the shared map the first one filled. The
 * nested Comments class repeats the same pattern for comments.
 */
package com.bralelio.code.two.managers;

import android.app.Activity;

import com.brilevel.sketchwaremanager.projectmanager.ProjectsManager;
import com.brilevel.sketchwaremanager.projectmanager.PublicateManager;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.utils.MathUtil;
import com.bralelio.code.two.utils.NetworkUtil;
import com.bralelio.code.two.utils.ThreadLoader;

import java.util.HashMap;

/**
 * Results never come back through return values, only through the listeners. Several methods
 * return this so calls can be chained, but that return happens at once, before any reply arrives.
 */
public class ProjectMarket {
	/**
	 * Passed to every NetworkUtil.Builder and used to build the Account; it is protected, unlike
	 * account.
	 */
	protected Activity activity;
	/**
	 * getEmail and getPassword are called each time a request is built, not once here, so each
	 * call sends whatever this Account returns at that moment.
	 */
	Account account;
	/**
	 * Creates its own Account from the activity, so each ProjectMarket reads credentials through a
	 * separate Account instance.
	 */
	public ProjectMarket(Activity activity) {
		this.activity = activity;
		account = new Account(activity);
	}
  /**
   * Sends uid as a GET parameter and no code field is checked. The whole reply must parse as a
   * JSON array, and any exception from JsonManager.toArrayList goes to onError with the exception
   * message.
   */
  public void loadUserProjects(String uid, final Interfaces.onArrayLoadedListener onArrayLoadedListener) {
    HashMap<String,Object> map = new HashMap<>();
    map.put("uid", uid);
    new NetworkUtil.Builder(this.activity)
        .params(map)
        .url("https://api-host.example/api/sketchcode/projects/market/user_projects.php")
        .method(NetworkUtil.Method.GET)
        .type(NetworkUtil.Type.PARAM)
        .requestThreaded(new NetworkUtil.Listener() {
          @Override
          public void onResponse(String tag, String response) {
            try {
              onArrayLoadedListener.onSuccess(JsonManager.toArrayList(response));
            } catch (Exception e) {
              onArrayLoadedListener.onError(e.getMessage());
            }
          }

          @Override
          public void onErrorResponse(String tag, String message) {
            onArrayLoadedListener.onError(message);
          }
        });
  }
  /**
   * Sends screenshots as one string, in whatever form the caller encoded it. On reply, code 0
   * calls onChanged and any other code goes to onError with that code and the server's message. A
   * value of -2.0 means the reply could not be read.
   */
  public void newScreenshots(String id, String screenshots, final Interfaces.ChangeListener changeListener) {
    HashMap<String,Object> map = new HashMap<>();
    map.put("email",account.getEmail());
    map.put("password", account.getPassword());
    map.put("id", id);
    map.put("screenshots",screenshots);
    new NetworkUtil.Builder(this.activity)
        .url("https://api-host.example/api/sketchcode/projects/market/changeScreenshots.php")
        .method(NetworkUtil.Method.POST)
        .type(NetworkUtil.Type.PARAM)
        .params(map)
        .requestThreaded(new NetworkUtil.Listener() {
          @Override
          public void onResponse(String tag, String response) {
            // Writes the raw reply to standard output before parsing, which the other change calls
            // here do not do.
            System.out.println(response);
            try {
              HashMap map = JsonManager.toHashMap(response);
              // For {"code":0}, onChanged runs, and for {"code":4,"message":"denied"}, onError
              // receives 4 and "denied". A non-zero code with no message throws on toString, so
              // that reply arrives as -2.0 with the exception text.
              if(MathUtil.fromObject(map.get("code")) == 0){
                changeListener.onChanged();
              } else {
                changeListener.onError(MathUtil.fromObject(map.get("code")), map.get("message").toString());
              }
            } catch(Exception e) {
              changeListener.onError(-2.0, e.getMessage());
            }
          }

          @Override
          public void onErrorResponse(String tag, String message) {
            // -1.0 is kept apart from -2.0 so callers can tell a request that failed from a reply
            // that arrived but could not be read.
            changeListener.onError(-1.0, message);
          }
        });

  }
  /**
   * Same request and result handling as newScreenshots, with preview in place of screenshots and
   * sent to the change-preview endpoint, but without printing the reply.
   */
  public void newPreview(String id, String preview, final Interfaces.ChangeListener changeListener) {
    HashMap<String,Object> map = new HashMap<>();
    map.put("email",account.getEmail());
    map.put("password", account.getPassword());
    map.put("id", id);
    map.put("preview",preview);
    new NetworkUtil.Builder(this.activity)
        .url("https://api-host.example/api/sketchcode/projects/market/changePreview.php")
        .method(NetworkUtil.Method.POST)
        .type(NetworkUtil.Type.PARAM)
        .params(map)
        .requestThreaded(new NetworkUtil.Listener() {
          @Override
          public void onResponse(String tag, String response) {
            try {
              HashMap map = JsonManager.toHashMap(response);
              if(MathUtil.fromObject(map.get("code")) == 0){
                changeListener.onChanged();
              } else {
                changeListener.onError(MathUtil.fromObject(map.get("code")), map.get("message").toString());
              }
            } catch(Exception e) {
              changeListener.onError(-2.0, e.getMessage());
            }
          }

          @Override
          public void onErrorResponse(String tag, String message) {
            changeListener.onError(-1.0, message);
          }
        });
  }
  /**
   * Posts the listing id with the account credentials. The error codes differ from unlike: a reply
   * that cannot be parsed reports -3.0 here, while unlike reports -2.0 for the same case.
   */
  public void like(String id, final Interfaces.LikeInterface likeInterface) {
    HashMap<String,Object> map = new HashMap<>();
    map.put("email",account.getEmail());
    map.put("password",account.getPassword());
    map.put("id", id);
    new NetworkUtil.Builder(this.activity)
        .url("https://api-host.example/api/sketchcode/projects/market/like.php")
        .method(NetworkUtil.Method.POST)
        .type(NetworkUtil.Type.PARAM)
        .params(map)
        .requestThreaded(new NetworkUtil.Listener() {
          @Override
          public void onResponse(String tag, String response) {
            try {
              HashMap map = JsonManager.toHashMap(response);
              if(MathUtil.fromObject(map.get("code")) == 0){
                likeInterface.onLiked();
              } else {
                likeInterface.onError(MathUtil.fromObject(map.get("code")),map.get("message").toString());
              }
            } catch(Exception e) {
              likeInterface.onError(-3.0, e.getMessage());
            }
          }

          @Override
          public void onErrorResponse(String tag, String message) {
            likeInterface.onError(-1.0, message);
          }
        });
  }
  /**
   * Mirrors like against the unlike endpoint. Success is signalled through the same onLiked
   * callback, so a caller sharing one LikeInterface for both requests must track which one it
   * issued.
   */
  public void unlike(String id, final Interfaces.LikeInterface likeInterface) {
    HashMap<String,Object> map = new HashMap<>();
    map.put("email", account.getEmail());
    map.put("password", account.getPassword());
    map.put("id",id);
    new NetworkUtil.Builder(this.activity)
        .url("https://api-host.example/api/sketchcode/projects/market/unlike.php")
        .method(NetworkUtil.Method.POST)
        .type(NetworkUtil.Type.PARAM)
        .params(map)
        .requestThreaded(new NetworkUtil.Listener() {
          @Override
          public void onResponse(String tag, String response) {
            try {
              HashMap map = JsonManager.toHashMap(response);
              if(MathUtil.fromObject(map.get("code")) == 0) {
                likeInterface.onLiked();
              } else {
                likeInterface.onError(MathUtil.fromObject(map.get("code")), map.get("message").toString());
              }
            } catch(Exception e) {
              likeInterface.onError(-2.0, e.getMessage());
            }
          }

          @Override
          public void onErrorResponse(String tag, String message) {
            likeInterface.onError(-1.0, message);
          }
        });
  }
  /**
   * Sends no parameters and passes the parsed array through JsonManager.reverse before onSuccess.
   * It is the only list loader here that does that step, so its order need not match the other
   * lists.
   */
  public ProjectMarket loadList(final Interfaces.onArrayLoadedListener arrayLoadedListener ) {
            new NetworkUtil.Builder(this.activity)
            .url("https://api-host.example/api/sketchcode/projects/market/list.php")
            .method(NetworkUtil.Method.GET)
            .type(NetworkUtil.Type.PARAM)
            .requestThreaded(new NetworkUtil.Listener() {
               @Override
               public void onResponse(String tag, String response) {
                       try {
                           arrayLoadedListener.onSuccess(JsonManager.reverse(JsonManager.toArrayList(response)));
                       } catch(Exception e) {
                           arrayLoadedListener.onError(e.getMessage());
                       }
                    }

                   @Override
                   public void onErrorResponse(String tag, String message) {
                           arrayLoadedListener.onError(message);
                        }
                });
            return this;
        }
        /**
         * Sends ProjectsManager.VERSION as projects_manager_version with the request. It delivers
         * the parsed array unchanged, without the reverse step loadList applies.
         */
        public ProjectMarket loadRecentList(final Interfaces.onArrayLoadedListener arrayLoadedListener) {
            HashMap<String,Object> map = new HashMap<>();
            map.put("projects_manager_version", ProjectsManager.VERSION);
            new NetworkUtil.Builder(this.activity)
            .url("https://api-host.example/api/sketchcode/projects/market/recentlist.php")
            .method(NetworkUtil.Method.GET)
            .type(NetworkUtil.Type.PARAM)
            .params(map)
            .requestThreaded(new NetworkUtil.Listener() {
               @Override
               public void onResponse(String tag, String response) {
                       try {
                           arrayLoadedListener.onSuccess(JsonManager.toArrayList(response));
                       } catch(Exception e) {
                           arrayLoadedListener.onError(e.getMessage());
                       }
                    }

                   @Override
                   public void onErrorResponse(String tag, String message) {
                           arrayLoadedListener.onError(message);
                        }
                });
            return this;
        }
        /**
         * Same shape as loadRecentList, including the projects_manager_version parameter, but
         * against the editor-choice endpoint.
         */
        public ProjectMarket loadEditorChoiseList(final Interfaces.onArrayLoadedListener arrayLoadedListener) {
            HashMap<String,Object>map = new HashMap<>();
            map.put("projects_manager_version", ProjectsManager.VERSION);
            new NetworkUtil.Builder(this.activity)
            .url("https://api-host.example/api/sketchcode/projects/market/editorchoiselist.php")
            .method(NetworkUtil.Method.GET)
            .type(NetworkUtil.Type.PARAM)
            .params(map)
            .requestThreaded(new NetworkUtil.Listener() {
               @Override
               public void onResponse(String tag, String response) {
                       try {
                           arrayLoadedListener.onSuccess(JsonManager.toArrayList(response));
                       } catch(Exception e) {
                           arrayLoadedListener.onError(e.getMessage());
                       }
                    }

                   @Override
                   public void onErrorResponse(String tag, String message) {
                           arrayLoadedListener.onError(message);
                        }
                });
            return this;
        }
        /**
         * Expects a JSON object rather than an array and hands the whole parsed map to onSuccess.
         * No code field is checked, so a reply carrying a code and message still reaches onSuccess
         * as ordinary data.
         */
        public ProjectMarket loadProjectData(String id, final Interfaces.onMapLoadedListener mapLoadedListener) {
            HashMap<String,Object>map = new HashMap<>();
            map.put("id", id);
            new NetworkUtil.Builder(this.activity)
            .params(map)
            .type(NetworkUtil.Type.PARAM)
            .method(NetworkUtil.Method.GET)
            .url("https://api-host.example/api/sketchcode/projects/market/getInfo.php")
            .requestThreaded(new NetworkUtil.Listener() {
               @Override
               public void onResponse(String tag, String response) {
                       try {
                           mapLoadedListener.onSuccess(JsonManager.toHashMap(response));
                       } catch(Exception e) {
                           mapLoadedListener.onError(e.getMessage());
                       }
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                           mapLoadedListener.onError(message);
                        }
                });
            return this;
        }
  /**
   * Works in two phases. The first runnable uploads the image file and merges the uploader's
   * result map into uploadIconData. The second reads that map, so it depends on running only after
   * the first has finished. Only when that code is 0 is the returned url posted as icon; otherwise
   * the stored message goes to onError and the market server is not called.
   */
  public ProjectMarket updateIcon(final String projectId, final String iconPath, final PublicateManager.UploadInterface uploadInterface) {
    // The map is final and filled with putAll because the runnables cannot reassign a local
    // variable. It is the only channel between the two phases.
    final HashMap<String,Object> uploadIconData = new HashMap<>();
    new ThreadLoader(new Runnable() {
      @Override
      public void run() {
        try {
          uploadIconData.putAll(com.brilevel.sketchwaremanager.projectmanager.UploadManager.Uploader.uploadImage(iconPath, account.getEmail(), account.getPassword()));
        } catch (Exception e) {
          // A thrown upload becomes code -2 with its message, which the second phase handles like
          // any other non-zero code.
          uploadIconData.put("code", -2);
          uploadIconData.put("message",e.getLocalizedMessage());
        }
      }
    }, new Runnable() {
      @Override
      public void run() {
          // Credentials and project_id are put before the upload result is checked, so they are
          // read even when no request follows.
          HashMap<String,Object> map = new HashMap<>();
          map.put("email", account.getEmail());
          map.put("password", account.getPassword());
          map.put("project_id", projectId);
          // If the uploader returned code 0 and a url, that url is posted. With code -2 from the
          // catch above, the else branch reports the stored message instead.
          if(MathUtil.fromObject(uploadIconData.get("code")) == 0) {
            map.put("icon", uploadIconData.get("url"));
            new NetworkUtil.Builder(activity)
                    .params(map)
                    .method(NetworkUtil.Method.POST)
                    .type(NetworkUtil.Type.PARAM)
                    .url("https://api-host.example/api/sketchcode/projects/market/updateIcon.php")
                    .requestThreaded(new NetworkUtil.Listener() {
                        @Override
                        public void onResponse(String tag, String response) {
                          System.out.println("Response: "+response);
                            try {
                              HashMap responseMap = JsonManager.toHashMap(response);
                              // The market reply carries its own code. 0 calls onUploaded;
                              // anything else passes only the message, since this onError takes no
                              // code.
                              if(MathUtil.fromObject(responseMap.get("code")) == 0) {
                                uploadInterface.onUploaded();
                              } else {
                                uploadInterface.onError(responseMap.get("message").toString());
                              }
                            } catch(Exception e) {
                              uploadInterface.onError(e.getMessage());
                            }
                        }

                        @Override
                        public void onErrorResponse(String tag, String message) {
                            uploadInterface.onError(message);
                        }
                    });
          } else uploadInterface.onError(uploadIconData.get("message").toString());
      }
    });
    return this;
  }
  /**
   * Uses the same two-phase shape as updateIcon: the first phase uploads the project archive and
   * then the icon, and the second publishes with both urls. The project url is required, while the
   * icon url is optional and simply left out when missing. Codes: -6.0 or -7.0 when there is no
   * project url. -3.0 for an unreadable reply or an exception while building the request. -1.0 for
   * a transport error. The server's own code otherwise.
   */
  public ProjectMarket uploadProject(final String name, final String about, final String projectPath, final String iconPath, final String projectId, final String preview, final String screenshots, final Interfaces.UploadListener uploadListener) {
    final HashMap<String,Object> uploadProjectData = new HashMap<>(), uploadIconData = new HashMap<>();
    new ThreadLoader(new Runnable() {
      @Override
      public void run() {
        try {
          // The icon upload starts only after the project upload returns. If the project upload
          // throws, no icon is uploaded. If only the icon upload throws, the project url is
          // already stored, so publishing goes ahead without icon_url.
          uploadProjectData.putAll(com.brilevel.sketchwaremanager.projectmanager.UploadManager.Uploader.uploadProject(projectPath,account.getEmail(),account.getPassword()));
          uploadIconData.putAll(com.brilevel.sketchwaremanager.projectmanager.UploadManager.Uploader.uploadImage(iconPath,account.getEmail(),account.getPassword()));
        } catch(Exception e) {
          // Reported once, by the step below: with no project url it reports this message.
          uploadProjectData.put("message", String.valueOf(e.getMessage()));
        }
      }
    }, new Runnable() {
      @Override
      public void run() {
        try {
          // Every field except the two urls is put before the upload result is checked.
          // screenshots and preview are sent as the caller's strings.
          HashMap<String,Object> map = new HashMap<>();
          map.put("email", account.getEmail());
          map.put("password", account.getPassword());
          map.put("name", name);
          map.put("version", ProjectsManager.VERSION);
          map.put("screenshots", screenshots);
          map.put("preview", preview);
          map.put("about", about);
          map.put("project_id", projectId);
          // Whether url is present in the first-phase map decides between publishing and the error
          // branch. The uploader's own code field is not consulted here, unlike in updateIcon.
          if(uploadProjectData!= null && uploadProjectData.containsKey("url")) {
            map.put("project_url", uploadProjectData.get("url"));

            if(uploadIconData != null && uploadIconData.containsKey("url"))
            map.put("icon_url", uploadIconData.get("url").toString());
           new NetworkUtil.Builder(activity)
            .params(map)
            .type(NetworkUtil.Type.PARAM)
            .method(NetworkUtil.Method.POST)
            .url("https://api-host.example/api/sketchcode/projects/market/publish.php")
            .requestThreaded(new NetworkUtil.Listener() {
              @Override
              public void onResponse(String tag, String response) {
                  try {
                    HashMap map = JsonManager.toHashMap(response);
                    // Here code is turned into a string before MathUtil.fromObject. A reply
                    // without code throws on toString and reports -3.0.
                    if(MathUtil.fromObject(map.get("code").toString()) == 0)
                    uploadListener.onUploaded();
                    else {
                      uploadListener.onError(MathUtil.fromObject(map.get("code").toString()), map.get("message").toString());
                      }
                  } catch(Exception e) {
                    uploadListener.onError(-3.0, e.getMessage());
                  }
                }

                @Override
                public void onErrorResponse(String tag, String message) {
                    uploadListener.onError(-1.0, message);
                }
            });
            } else {
              // -6.0 carries the message from the first-phase catch, or from the uploader's result
              // map when that included one. -7.0 covers a result with neither url nor message.
              if(uploadProjectData.containsKey("message"))
              uploadListener.onError(-6.0, uploadProjectData.get("message").toString());
              else uploadListener.onError(-7.0, "Error with uploading project zip file.");
            }
          } catch(Exception e) {
           uploadListener.onError(-3.0, e.getMessage());
   }
  }
    });
    return this;
  }
  /**
   * Posts name and about for the given listing id. The non-zero branch casts code directly to
   * Double instead of using MathUtil.fromObject, so a code of another type throws there and is
   * reported as -2.0.
   */
  public void changeInfo(String name, String about, String id, final Interfaces.ChangeListener changeListener) {
    HashMap<String,Object> map = new HashMap<>();
    map.put("email", account.getEmail());
    map.put("password", account.getPassword());
    map.put("name", name);
    map.put("about", about);
    map.put("id", id);
    new NetworkUtil.Builder(this.activity)
    .params(map)
    .method(NetworkUtil.Method.POST)
    .type(NetworkUtil.Type.PARAM)
    .url("https://api-host.example/api/sketchcode/projects/market/changeInfo.php")
    .requestThreaded(new NetworkUtil.Listener() {
      @Override
      public void onResponse(String tag, String response) {
        try {
          HashMap map = JsonManager.toHashMap(response);
          if(MathUtil.fromObject(map.get("code")) == 0) {
            changeListener.onChanged();
          } else {
            changeListener.onError((Double)map.get("code"),map.get("message").toString());
          }
        } catch(Exception e) {
          changeListener.onError(-2.0, e.getMessage());
        }
        }
        @Override
        public void onErrorResponse(String tag, String message) {
          changeListener.onError(-1.0, message);
          }
        });
    }
    /**
     * Posts projectUrl and projectId for the listing id. Both the success test and the error
     * branch read code by casting to Double, so a missing code or one of another type ends in the
     * catch as -2.0.
     */
    public void updateProject(String id, String projectUrl, String projectId,final Interfaces.ChangeListener changeListener) {
      HashMap<String,Object> map = new HashMap<>();
      map.put("email", account.getEmail());
      map.put("password", account.getPassword());
      map.put("id", id);
      map.put("project_url", projectUrl);
      map.put("project_id",projectId);
      new NetworkUtil.Builder(this.activity)
      .params(map)
      .method(NetworkUtil.Method.POST)
      .type(NetworkUtil.Type.PARAM)
      .url("https://api-host.example/api/sketchcode/projects/market/updateProject.php")
      .requestThreaded(new NetworkUtil.Listener() {
        @Override
        public void onResponse(String tag, String response) {
          try {
            HashMap map = JsonManager.toHashMap(response);
            if(((Double)map.get("code")).doubleValue() == 0.0) {
              changeListener.onChanged();
            } else {
              changeListener.onError((Double)map.get("code"), map.get("message").toString());
            }
          } catch(Exception e) {
            changeListener.onError(-2.0, e.getMessage());
          }

          }

          @Override
          public void onErrorResponse(String tag, String message) {
            changeListener.onError(-1.0, message);
            }
          });
        }
        /**
         * DeleteInterface receives only messages. A non-zero code, an unreadable reply and a
         * transport failure all arrive at the same onError and cannot be told apart by code.
         */
        public void deleteProject(String id, final Interfaces.DeleteInterface deleteInterface) {
          HashMap<String,Object> map = new HashMap<>();
          map.put("email",account.getEmail());
          map.put("password", account.getPassword());
          map.put("id", id);
          new NetworkUtil.Builder(this.activity)
          .params(map)
          .method(NetworkUtil.Method.POST)
          .type(NetworkUtil.Type.PARAM)
          .url("https://api-host.example/api/sketchcode/projects/market/delete.php")
          .requestThreaded(new NetworkUtil.Listener() {
            @Override
            public void onResponse(String tag, String response) {
              try {
                HashMap map = JsonManager.toHashMap(response);
                if(MathUtil.fromObject(map.get("code")) == 0) {
                  deleteInterface.onDeleted();
                } else {
                  deleteInterface.onError(map.get("message").toString());
                }
              } catch(Exception e) {
                deleteInterface.onError(e.getMessage());
              }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
              deleteInterface.onError(message);
            }
          });
        }
        /**
         * A GET with no parameters that delivers the parsed array unchanged. Like
         * loadUserProjects, it returns void and so cannot be chained the way loadList can.
         */
        public void advancedList(final Interfaces.onArrayLoadedListener onArrayLoadedListener) {
          new NetworkUtil.Builder(this.activity)
          .url("https://api-host.example/api/sketchcode/projects/market/advancedlist.php")
          .method(NetworkUtil.Method.GET)
          .type(NetworkUtil.Type.PARAM)
          .requestThreaded(new NetworkUtil.Listener() {
            @Override
            public void onResponse(String tag, String response) {
              try {
                onArrayLoadedListener.onSuccess(JsonManager.toArrayList(response));
              } catch(Exception e) {
                onArrayLoadedListener.onError(e.getMessage());
              }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
              onArrayLoadedListener.onError(message);
            }
          });
        }
        /**
         * Being static, it does not use any ProjectMarket instance. It builds its own Account from
         * the Activity it is given, so it can be used without creating a ProjectMarket.
         */
        public static class Comments {
          Activity activity;
          Account account;
          public Comments(Activity activity) {
            this.activity = activity;
            this.account = new Account(activity);
          }
          /**
           * Sends the project identifier as the project parameter and delivers the parsed array
           * unchanged. No code field is checked, so any reply that parses as an array counts as
           * success.
           */
          public void load(String project, final Interfaces.onArrayLoadedListener onArrayLoadedListener) {
            HashMap<String,Object> map= new HashMap<>();
            map.put("project",project);
            new NetworkUtil.Builder(this.activity)
            .params(map)
            .type(NetworkUtil.Type.PARAM)
            .method(NetworkUtil.Method.GET)
            .url("https://api-host.example/api/sketchcode/projects/market/comments/list.php")
            .requestThreaded(new NetworkUtil.Listener() {
              @Override
              public void onResponse(String tag, String response) {
                try{
                  onArrayLoadedListener.onSuccess(JsonManager.toArrayList(response));
                } catch(Exception e) {
                  onArrayLoadedListener.onError(e.getMessage());
                }
              }

              @Override
              public void onErrorResponse(String tag, String message) {
                onArrayLoadedListener.onError(message);
              }
            });
          }

          /**
           * Needs the account credentials alongside the comment text. Code 0 calls onAdded, and
           * any other code goes to onError with the server's code and message. -2.0 means an
           * unreadable reply and -1.0 a transport failure.
           */
          public void addComment(String comment, String project, final Interfaces.AddInterface addInterface) {
            HashMap<String,Object> map= new HashMap<>();
            map.put("project",project);
            map.put("comment", comment);
            map.put("email",account.getEmail());
            map.put("password",account.getPassword());
            new NetworkUtil.Builder(this.activity)
            .params(map)
            .type(NetworkUtil.Type.PARAM)
            .method(NetworkUtil.Method.POST)
            .url("https://api-host.example/api/sketchcode/projects/market/comments/add.php")
            .requestThreaded(new NetworkUtil.Listener() {
              @Override
              public void onResponse(String tag, String response) {
                try{
                  HashMap map = JsonManager.toHashMap(response);
                  if(MathUtil.fromObject(map.get("code")) == 0){
                    addInterface.onAdded();
                  } else {
                    addInterface.onError(MathUtil.fromObject(map.get("code")), map.get("message").toString());
                  }
                } catch(Exception e) {
                  addInterface.onError(-2.0,e.getMessage());
                }
              }

              @Override
              public void onErrorResponse(String tag, String message) {
                addInterface.onError(-1.0, message);
              }
            });
          }
        }
}
