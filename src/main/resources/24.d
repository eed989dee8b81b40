null
平顶山莲花洞口，葫芦和木桶层层把守。
story_demon.png
金角：叫你一声，你敢答应吗？
