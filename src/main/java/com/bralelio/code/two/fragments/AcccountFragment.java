/*
 * Builds the account screen: the stored avatar, a button that opens the system image picker, and a
 * menu list of profile, privacy and logout entries assembled through MorePageBuilder. Each menu
 * entry opens a bottom sheet or rounded dialog, hands the typed input to an Account method, and
 * reports the outcome through a listener that shows a toast. onCreateView must inflate the layout
 * before findViews, and findViews must run before init and checkEmailVer, because those use the
 * found views and the account field. Once the view exists, the fragment also checks whether the
 * email is verified and, if not, offers to send a confirmation mail.
 */
package com.bralelio.code.two.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilevel.loadingdialog.LoadingDialog;
import com.bralelio.code.two.R;
import com.bralelio.code.two.activities.LoginActivity;
import com.bralelio.code.two.builders.MorePageBuilder;
import com.bralelio.code.two.containers.ContextContainer;
import com.bralelio.code.two.dialogs.RoundedDialog;
import com.bralelio.code.two.interfaces.Interfaces;
import com.bralelio.code.two.managers.Account;
import com.bralelio.code.two.managers.GlideManager;
import com.bralelio.code.two.managers.VerifyManager;

import java.util.ArrayList;

import net.jalvarex.app.appbottomdialog.AppBottomDialog;

public class AcccountFragment extends Fragment {
    private View view;
    private ImageView icon;
    private Button newavatar;
    /**
     * Created in init and shared by every menu callback and by checkEmailVer, so checkEmailVer
     * depends on init having run first.
     */
    protected Account account;

    /**
     * Created at the start of onCreateView but never shown or dismissed anywhere in this class.
     */
    protected LoadingDialog loadingDialog;
    private RecyclerView menu;

    /**
     * Holds the entries added in initMenu; its adapter is what the menu RecyclerView displays.
     */
    protected MorePageBuilder morePageBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(getActivity(), LoadingDialog.STYLE_DEFAULT);
        view = inflater.inflate(R.layout.fragment_acccount, parent, false);
        // findViews reads from view, so it has to come after the inflate call above.
        findViews();
        init();
        // Runs last because it calls into account, which init creates.
        checkEmailVer();
        return view;
    }

    public void findViews() {
        menu = view.findViewById(R.id.menu);
        icon = view.findViewById(R.id.icon);
        newavatar = view.findViewById(R.id.newavatar);
    }

    public void init() {
        account = new Account(getActivity());
        // Loads the avatar held by Account into the icon view, using the application context
        // rather than the activity.
        GlideManager.commit(icon, account.getAvatar(), getActivity().getApplicationContext(), null);
        newavatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK with an image MIME type lets the user choose any image; the request
                // is started on the activity held in ContextContainer, so the picked image arrives
                // in that activity's onActivityResult under request code 10000.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                ContextContainer.activity.startActivityForResult(intent, 10000);

            }
        });
        initMenu();
    }

    void initMenu() {
        // Each add call below registers a title, an icon and a click handler for one entry.
        morePageBuilder = new MorePageBuilder(getActivity().getApplicationContext());
        morePageBuilder.add(getString(R.string.profile), R.drawable.ic_account, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a bottom sheet built from profileedit_menu; the chosen item id decides
                // whether the name dialog or the status dialog follows.
                new AppBottomDialog.MenuBuilder(getActivity(), R.menu.profileedit_menu).setTitle(R.string.profile).setOnMenuItemClickListener(new AppBottomDialog.MenuBuilder.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.changeusername) {
                            new AppBottomDialog.EditTextBuilder(getActivity(),
                                    new AppBottomDialog.EditTexts(getContext()).add(R.string.name)).setTitle(R.string.change_username).setOkButton(R.string.ok).setCancelButton(R.string.cancel).setListener(new AppBottomDialog.InputListener() {
                                @Override
                                public void onInput(final ArrayList<EditText> texts, int which) {
                                    // Only which == 1 leads to a change; any other value does
                                    // nothing here.
                                    if (which == 1) {
                                        System.out.println(texts.get(0).getText());
                                        // Only the trimmed text is checked for emptiness; the
                                        // untrimmed text is what changeName receives, so " abc "
                                        // is sent with its spaces.
                                        if (!texts.get(0).getText().toString().trim().isEmpty())
                                            account.changeName(texts.get(0).getText().toString(), new Interfaces.ChangeListener() {
                                                @Override
                                                public void onChanged() {
                                                    Toast.makeText(getActivity(), R.string.changed, Toast.LENGTH_SHORT).show();
                                                    // The local name is updated only after the change
                                                    // succeeds, reading the same EditText again.
                                                    account.setName(texts.get(0).getText().toString());
                                                }

                                                @Override
                                                public void onError(double error, String text) {
                                                    // The numeric error code is ignored; only the text
                                                    // is shown.
                                                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        else
                                            Toast.makeText(getActivity(), R.string.cannotbeempty, Toast.LENGTH_SHORT).show();

                                    }
                                }
                            }).show();
                        } else if (item.getItemId() == R.id.changestatus) {
                            // Same flow as the name change, but a success leaves the local status
                            // untouched and the toasts use ContextContainer.context instead of the
                            // activity.
                            new AppBottomDialog.EditTextBuilder(getActivity(),
                                    new AppBottomDialog.EditTexts(getContext()).add(R.string.change_status)).setTitle(R.string.change_status).setOkButton(R.string.change).setCancelButton(R.string.cancel).setListener(new AppBottomDialog.InputListener() {
                                @Override
                                public void onInput(ArrayList<EditText> texts, int which) {
                                    if (which == 1) {
                                        if (!texts.get(0).getText().toString().trim().isEmpty()) {
                                            account.changeStatus(texts.get(0).getText().toString(), new Interfaces.ChangeListener() {
                                                @Override
                                                public void onChanged() {
                                                    Toast.makeText(ContextContainer.context, R.string.changed, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onError(double error, String text) {
                                                    Toast.makeText(ContextContainer.context, text, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else
                                            Toast.makeText(ContextContainer.context, R.string.cannotbeempty, Toast.LENGTH_SHORT).show();

                                    }
                                }
                            }).show();
                        }
                    }
                }).show();
            }
        });
        morePageBuilder.add(getString(R.string.privacyandsecurity), R.drawable.outline_security_black_48dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the changepassword item of privacyandsecurity_menu is handled; any other
                // item from that menu does nothing.
                new AppBottomDialog.MenuBuilder(getActivity(), R.menu.privacyandsecurity_menu).setTitle(R.string.privacyandsecurity).setOnMenuItemClickListener(new AppBottomDialog.MenuBuilder.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.changepassword)
                            new AppBottomDialog.EditTextBuilder(getActivity(),
                                    new AppBottomDialog.EditTexts(getContext()).add(R.string.password)).setTitle(R.string.change_password).setOkButton(R.string.ok).setCancelButton(R.string.cancel).setListener(new AppBottomDialog.InputListener() {
                                @Override
                                public void onInput(ArrayList<EditText> texts, int which) {
                                    // The typed text goes to changePassword as it stands, with no
                                    // emptiness check in this method.
                                    if (which == 1)
                                        account.changePassword(texts.get(0).getText().toString(), new Interfaces.ChangeListener() {
                                            @Override
                                            public void onChanged() {
                                                Toast.makeText(getActivity(), R.string.changed, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onError(double error, String text) {
                                                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                }
                            }).show();
                    }
                }).show();
            }
        });

        morePageBuilder.add(getString(R.string.logout), R.drawable.round_close_black_48dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoundedDialog roundedDialog = new RoundedDialog(getActivity());
                // Logout asks for confirmation first; only the yes button logs out and leaves this
                // screen.
                roundedDialog.setTitle(R.string.are_u_sure).setMessage(R.string.logout_conf).setOkButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // account.logout() runs before the login screen is started.
                        account.logout();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so pressing
                        // back on the login screen cannot return here; finish then closes the
                        // current activity as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();

                    }
                }).setCancelButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        roundedDialog.dismiss();
                    }
                }).show();
            }
        });
        // Set once all three entries have been added.
        menu.setLayoutManager(new LinearLayoutManager(getActivity()));
        menu.setAdapter(morePageBuilder.getAdapter(getActivity()));
    }

    void checkEmailVer() {
        // Nothing is shown when the check reports true; the dialog appears only when the callback
        // reports false.
        account.getEmailVerification(new Interfaces.BooleanInterface() {
            @Override
            public void onRecieved(boolean success) {
                if (!success) {
                    final RoundedDialog roundedDialog = new RoundedDialog(getActivity());
                    // The dialog is not cancelable, so it can only be closed through one of its
                    // two buttons.
                    roundedDialog.setTitle(R.string.info).setMessage(R.string.your_email_not_verificated).setOkButton(R.string.confirm_mail_button_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // VerifyManager supplies the mail address; on success a confirmation
                            // is sent to it, and both the sent and error outcomes are reported by
                            // toast.
                            new VerifyManager(getActivity()).verify(new VerifyManager.Verify() {
                                @Override
                                public void onSuccess(String mail) {
                                    account.sendConfirmation(mail, new Interfaces.SendInterface() {
                                        @Override
                                        public void onSent() {
                                            Toast.makeText(ContextContainer.context, R.string.success_sent_confirm_to_mail, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(double error, String text) {
                                            Toast.makeText(ContextContainer.context, text, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onError(Exception e) {
                                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The dialog is dismissed right after verify is started, without
                            // waiting for its result.
                            roundedDialog.dismiss();
                        }
                    }).setCancelButton(R.string.leave_restriction, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The leave_restriction button only dismisses the dialog; no
                            // verification is started.
                            roundedDialog.dismiss();
                        }
                    }).setCancelable(false).show();
                }
            }

            @Override
            public void onError(int code, String error) {
                // A failed check shows its error text as a toast and no dialog appears.
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
